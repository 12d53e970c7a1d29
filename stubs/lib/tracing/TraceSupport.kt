// Stand-in for the state core's TraceCompat sets up when its class loads, which DispatchRunnable kind 4
// reads before tracing: whether app tracing is on.
package tracing

object TraceSupport {
    val state: Boolean get() = androidx.core.os.TraceCompat.isEnabled()
}
