// Stand-in for the R8-merged library Runnable (not identified) that MultiProvider0 kind 8 submits to
// the tracker's queue: it runs the tracker's refresh. No job reaches it.
package invalidation

class TableInvalidationTask(private val kind: Int, private val owner: InvalidationTracker) : Runnable {
    override fun run() = owner.refresh()
}
