// Stand-in names for compose-ui's semantics property key and the Text key, as DispatchRunnable kind 7
// reads them.
package semantics

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey

typealias SemanticsKey = SemanticsPropertyKey<*>

object SemanticsKeys {
    val TEXT = SemanticsProperties.Text
}
