// Stand-in name for core's TraceCompat, whose beginSection DispatchRunnable kind 4 calls.
package trace

object SectionTracer {
    fun beginSection(name: String) = androidx.core.os.TraceCompat.beginSection(name)
}
