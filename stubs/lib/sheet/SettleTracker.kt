// Stand-in for material's package-private SideSheetBehavior.StateSettlingTracker as DispatchRunnable
// kind 13 (its continue-settling runnable) reads it: the posted flag, the behavior, the target state and
// continueSettlingToState (settle).
package sheet

import com.google.android.material.sidesheet.SideSheetBehavior

interface SettleTracker {
    var isPosted: Boolean
    val behavior: SideSheetBehavior<*>
    val targetState: Int

    fun settle(state: Int)
}
