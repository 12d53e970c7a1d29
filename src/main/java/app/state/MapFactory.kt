/*
 * Supplies a new MapHolder around a new empty mutable map on each call, or null.
 */
package app.state

object MapFactory {
    val mapFactory: () -> Any? = { MapHolder(mutableMapOf<Any?, Any?>()) }
    val nullFactory: () -> Any? = { null }
}
