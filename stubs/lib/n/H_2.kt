// Stand-in for androidx.collection.MutableScatterMap (R8 name n.H_2) as app/state (copies of compose
// runtime-saveable's SaveableStateRegistryImpl and SaveableStateHolderImpl) reads it: the table's
// metadata (a), keys (b), values (c) and size (e), and set (l), remove (j), findInsertIndex (f), get (g),
// all handed on to a real MutableScatterMap.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package n

import androidx.collection.MutableScatterMap

class H_2<K, V>(initialCapacity: Int = 6) {
    private val map = MutableScatterMap<K, V>(initialCapacity)

    val a: LongArray get() = map.metadata
    val b: Array<Any?> get() = map.keys
    val c: Array<Any?> get() = map.values
    val e: Int get() = map.size

    fun l(key: K, value: V) = map.set(key, value)

    fun j(key: K): V? = map.remove(key)

    fun f(key: K): Int = map.findInsertIndex(key)

    fun g(key: K): V? = map[key]
}
