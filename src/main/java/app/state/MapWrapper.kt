/*
 * Kind 0 wraps the incoming map in a MapHolder and fails with a cast error if the value is not a
 * Map; kind 1 passes the value through untouched.
 */
package app.state

internal class MapWrapper private constructor(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(source: Any?): Any? = when (kind) {
        0 -> MapHolder(source as Map<Any?, Any?>)
        else -> source
    }

    companion object {
        val copyingWrapper: (Any?) -> Any? = MapWrapper(0)
        val sharedWrapper: (Any?) -> Any? = MapWrapper(1)
    }
}
