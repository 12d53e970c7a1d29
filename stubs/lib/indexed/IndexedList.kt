// Stand-in for the stdlib's kotlin.collections.AbstractList as common/MultiIterator.kt (kind 2, a copy of
// AbstractList.IteratorImpl) reads it: size() and get(index), handed on to a public List.
package indexed

class IndexedList(private val list: List<Any?>) {
    fun size(): Int = list.size

    operator fun get(index: Int): Any? = list[index]
}
