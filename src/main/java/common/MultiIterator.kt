/*
 * Walks a sized iterator, an array or a list through one class, with kind choosing how the mutable
 * position is read. For kind 0 it counts the items remaining. For kinds 1 and 2 it is the next
 * index. Only next() changes it.
 */
package common

/** Read-only iterator over a limited holder ([kind] 0), an array (1) or an [AbstractList] (2). */
open class MultiIterator private constructor(
    @JvmField val kind: Int,
    @JvmField val source: Any,
    @JvmField var position: Int,
) : Iterator<Any?> {
    constructor(source: Array<*>) : this(1, source, 0)

    constructor(source: AbstractList<*>) : this(2, source, 0)

    /**
     * Position starts at count and counts down, so a count of 2 over five items yields only two.
     */
    constructor(source: SizedIterableHolder) : this(kind = 0, position = source.count, source = source.items.iterator())

    final override operator fun hasNext(): Boolean = when (kind) {
        0 -> position > 0 && (source as Iterator<*>).hasNext()
        1 -> position < (source as Array<*>).size
        else -> position < (source as AbstractList<*>).size
    }

    final override fun next(): Any? = when (kind) {
        0 -> {
            if (position == 0) throw NoSuchElementException()
            position--
            (source as Iterator<*>).next()
        }
        // Here the index exception stands in for a bounds check, and position is rolled back so
        // that later calls keep throwing NoSuchElementException.
        1 -> try {
            (source as Array<*>)[position++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            position--
            throw NoSuchElementException(e.message)
        }
        else -> {
            if (!hasNext()) throw NoSuchElementException()
            (source as AbstractList<*>).get(position++)
        }
    }
}
