// Stand-in for androidx.core's TextDirectionHeuristicsCompat as app/signin/SignInResultHandler.kt reads it
// (defaultHeuristic): the real FIRSTSTRONG_LTR heuristic.
package textdirection

import androidx.core.text.TextDirectionHeuristicCompat
import androidx.core.text.TextDirectionHeuristicsCompat

object TextDirectionHolder {
    @JvmField
    val defaultHeuristic: TextDirectionHeuristicCompat = TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR
}
