// Stand-in for the stdlib's internal kotlin.sequences.TakeSequence as common/MultiIterator.kt (kind 0, a copy
// of its iterator) reads it: the item limit (count) and the sequence taken from (items).
package common

class SizedIterableHolder(@JvmField val items: Sequence<Any?>, @JvmField val count: Int)
