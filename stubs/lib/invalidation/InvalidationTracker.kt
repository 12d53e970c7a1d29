// Stand-in for the R8-renamed library class (`androidx.lifecycle.v_2`, not identified) whose instance
// MultiProvider0 kind 8 receives: e() gives its task queue, whose a(Runnable) runs a task on the
// queue's executor. No job reaches it.
package invalidation

import java.util.concurrent.Executor

class InvalidationTracker(private val executor: Executor, val refresh: () -> Unit) {
    fun e(): Queue = Queue(executor)

    class Queue(private val executor: Executor) {
        fun a(task: Runnable) = executor.execute(task)
    }
}
