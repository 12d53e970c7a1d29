// Stand-in for androidx.core's private TextDirectionHeuristicsCompat.TextDirectionAlgorithm, which
// app/signin/SignInResultHandler.kt (kind 2, a copy of TextDirectionHeuristicImpl) holds and tests for null
// only: the rule that decides a text's direction from its characters.
package textdirection

interface TextDirectionAlgorithm
