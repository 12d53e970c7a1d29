// Stand-in for the stdlib's iterator over a Sequence that common/MultiIterable.kt (kind 0, a copy of
// Sequence.asIterable) builds: SequenceSource is the public Sequence, and the iterator is its own.
package iteration

typealias SequenceSource = Sequence<Any?>

fun SequenceIterator(source: SequenceSource): Iterator<Any?> = source.iterator()
