// Stand-ins for two R8-merged library runnables (not identified) that DispatchRunnable runs: kind 9's host,
// whose pending task runs once, and kind 10's task, run through its static execute.
package host

interface DeferredRunnableHost {
    var pendingTask: Runnable?
}

fun interface HostTask {
    fun execute()

    companion object {
        fun execute(task: HostTask) = task.execute()
    }
}
