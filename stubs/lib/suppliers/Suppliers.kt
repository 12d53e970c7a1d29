// Stand-in for an R8-renamed library singleton (Function0) that MultiFunction1 kind 0 invokes; the
// library class it was taken from is not identified. No job reaches it. It supplies no value (null).
package suppliers

object Suppliers {
    @JvmField val defaultSupplier: () -> Any? = { null }
}
