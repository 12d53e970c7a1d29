// Stand-in for an R8-merged library task (not identified) that DispatchRunnable kind 2 runs through its
// static execute: the task's own work.
package deferred

fun interface DeferredAction {
    fun execute()

    companion object {
        fun execute(action: DeferredAction) = action.execute()
    }
}
