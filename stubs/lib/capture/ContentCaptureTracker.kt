// Stand-ins for compose-ui's internal AndroidContentCaptureManager as DispatchRunnable kind 7 (its
// content-capture change check) reads it, and for its ContentCaptureEvent and ContentCaptureEventType.
package capture

import androidx.collection.IntObjectMap
import androidx.collection.MutableIntObjectMap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.core.view.ViewStructureCompat
import kotlinx.coroutines.channels.SendChannel
import platform.ComposeHostView
import platform.NodeEntry
import platform.NodeSnapshot

/**
 * Only declares these members, with no bodies; compose-ui's AndroidContentCaptureManager is a
 * class that keeps this state and does this work itself.
 */
interface ContentCaptureTracker {
    val view: ComposeHostView
    val previousSnapshots: MutableIntObjectMap<NodeSnapshot>
    val pendingEvents: MutableList<CaptureEvent>
    val timestamp: Long
    val eventChannel: SendChannel<Unit>
    var previousRoot: NodeSnapshot
    var changesPending: Boolean

    fun isCaptureEnabled(): Boolean

    fun currentNodes(): IntObjectMap<NodeEntry>

    fun checkForChanges(root: SemanticsNode, previous: NodeSnapshot)

    fun sendTextUpdate(id: Int, text: String)
}

class CaptureEvent(val id: Int, val timestamp: Long, val type: CaptureEventType, val structure: ViewStructureCompat?)

enum class CaptureEventType { VIEW_APPEAR, VIEW_DISAPPEAR }
