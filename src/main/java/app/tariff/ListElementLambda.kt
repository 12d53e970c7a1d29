package app.tariff

import kotlin.jvm.internal.Lambda

class ListElementLambda(
    @JvmField val kind: Int,
    @JvmField val captured: Any?
) : Lambda<Any?>(1), (Int) -> Any? {

    /**
     * Only kind 0 uses the index. Any other kind ignores it and returns captured unchanged, which
     * may be null.
     */
    override fun invoke(
        index: Int
    ): Any? {
        when(kind) {
            0 -> {
                // The element is only read (failing on a bad index); the result is always null.
                (captured as List<*>).get(index)
                return null
            }
            else -> {
                return captured
            }
        }
    }
}
