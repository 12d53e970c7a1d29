package common

/** Iterable over a sequence source ([kind] 0) or an array (any other kind). */
class MultiIterable(@JvmField val kind: Int, @JvmField val source: Any?) : Iterable<Any?> {
    /**
     * Any kind other than 0 is treated as an array.
     */
    override fun iterator(): Iterator<Any?> = when (kind) {
        0 -> (source as Sequence<*>).iterator()
        else -> (source as Array<*>).iterator()
    }
}
