// Stand-in for an R8-merged library callback (not identified) that DispatchRunnable kind 5 invokes.
package callbacks

fun interface PendingInvocation {
    fun invoke()
}
