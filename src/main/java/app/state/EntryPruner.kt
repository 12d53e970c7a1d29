/*
 * Two-argument functions over a binding and a state holder, chosen by kind. Kind 0 refreshes the
 * holder's map from the snapshot of each registry in its entries and returns that map, or null
 * when it ends up empty; kind 1 returns the state unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.state

internal class EntryPruner private constructor(private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(binding: Any?, state: Any?): Any? = when (kind) {
        0 -> {
            binding as Binding
            state as MapHolder
            val groups = state.entries
            val groupKeys = groups.keys
            val groupValues = groups.values
            val control = groups.metadata
            // lastIndex is the final metadata word; with three words lastIndex is 1, so the loop
            // reads words 0 and 1.
            val lastIndex = control.size - 2
            val result = state.map
            // Walks the occupied slots of the table, eight control bytes per word.
            for (i in 0..lastIndex) {
                var word = control[i]
                // Gives 8 for every word before lastIndex and 7 for the word at lastIndex, because
                // the inverted difference is negative only when i equals lastIndex.
                val completeBytes = 8 - ((i - lastIndex).inv() ushr 31)
                if ((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                    var j = 0
                    while (j < completeBytes) {
                        if (word and 255L < 128L) {
                            val index = (i shl 3) + j
                            val key = groupKeys[index]
                            val registry = groupValues[index] as Registry
                            val snapshot = registry.toMap()
                            // An empty snapshot removes the key, so none of the keys walked here
                            // is left with an empty entry in the returned map.
                            if (snapshot.isEmpty()) result.remove(key) else result[key] = snapshot
                        }
                        word = word shr 8
                        j++
                    }
                    if (completeBytes != 8) break
                }
            }
            result.takeIf { it.isNotEmpty() }
        }
        else -> {
            binding as Binding
            state
        }
    }

    companion object {
        val nonPrunedFactory: (Any?, Any?) -> Any? = EntryPruner(1)
        val prunedFactory: (Any?, Any?) -> Any? = EntryPruner(0)
    }
}
