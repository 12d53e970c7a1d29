// Stand-ins for compose-ui's internal AndroidComposeView pieces DispatchRunnable reads: the view itself
// (kind 17, its hover-exit runnable; kinds 7 and else, layout and the semantics owner), the accessibility
// delegate's semantics change check (else kind), and the semantics node with bounds (NodeEntry) and node copy
// (NodeSnapshot: the node's configuration) that content capture keeps per id (kind 7).
package platform

import android.view.MotionEvent
import androidx.collection.IntObjectMap
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsOwner

interface ComposeHostView {
    val semanticsOwner: SemanticsOwner
    var hoverExitPending: Boolean
    val previousMotionEvent: MotionEvent?

    fun measureAndLayout(sendPointerUpdate: Boolean)

    fun sendHoverExit(event: MotionEvent)
}

interface SemanticsChangeChecker {
    val view: ComposeHostView
    var checkScheduled: Boolean

    fun checkForSemanticsChanges()
}

class NodeEntry(val node: SemanticsNode)

class NodeSnapshot(node: SemanticsNode, @Suppress("UNUSED_PARAMETER") currentNodes: IntObjectMap<NodeEntry>) {
    val config: SemanticsConfiguration = node.config
}
