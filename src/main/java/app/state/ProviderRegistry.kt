/*
 * Registry with two keyed stores: initial value lists copied from the constructor map, and
 * producer functions registered later. toMap merges both into a new HashMap, running each producer
 * and checking non-null results with the predicate. takeFirst consumes initial values one at a
 * time per key, and register appends producers and returns a Subscription for them. Only initial
 * entries are consumed by takeFirst, and only producers are run in toMap.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.state

import A2.Subscription
import app.vpn.ui.VpnUiHelper
import androidx.collection.MutableScatterMap

class ProviderRegistry(
    entries: Map<String, List<Any?>>?,
    private val predicate: (Any?) -> Boolean,
) : Registry {
    private val initialEntries: MutableScatterMap<String, List<Any?>>?
    private var addedEntries: MutableScatterMap<String, MutableList<Any?>>? = null

    init {
        // A null or empty map leaves initialEntries null, so takeFirst returns null for every key
        // without touching a table.
        this.initialEntries = if (entries.isNullOrEmpty()) {
            null
        } else {
            val copy = MutableScatterMap<String, List<Any?>>(entries.size)
            for ((key, item) in entries) {
                copy.set(key, item)
            }
            copy
        }
    }

    final override fun matches(value: Any?): Boolean = predicate(value)

    final override fun toMap(): Map<String, Any?> {
        // If neither store was ever filled, an empty map is returned without walking anything.
        if (initialEntries == null && addedEntries == null) {
            return emptyMap<String, Any?>()
        }
        // Capacity is the sum of both store sizes; a key present in both is written twice, and the
        // producer result wins whenever one is written.
        val registry = HashMap<String, Any?>((initialEntries?.size ?: 0) + (addedEntries?.size ?: 0))
        initialEntries?.let { entries ->
            val keys = entries.keys
            val initialValues = entries.values
            val control = entries.metadata
            val lastIndex = control.size - 2
            // Walks the occupied slots of the table, eight control bytes per word.
            for (i in 0..lastIndex) {
                var word = control[i]
                // Each metadata word gives 8 except the final one, which gives 7; with lastIndex
                // 2, words 0 and 1 give 8 each and word 2 gives 7.
                val completeBytes = 8 - ((i - lastIndex).inv() ushr 31)
                // Words with no full slot among their control bytes are skipped whole; a control
                // byte below 128 marks a full slot, whose index is the word number times eight
                // plus the byte position.
                if ((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                    var j = 0
                    while (j < completeBytes) {
                        if (word and 255L < 128L) {
                            registry[keys[(i shl 3) + j] as String] = initialValues[(i shl 3) + j]
                        }
                        word = word shr 8
                        j++
                    }
                    if (completeBytes != 8) break
                }
            }
        }
        addedEntries?.let { entries ->
            val keys = entries.keys
            val values = entries.values
            val control = entries.metadata
            val lastIndex = control.size - 2
            for (i in 0..lastIndex) {
                var word = control[i]
                val completeBytes = 8 - ((i - lastIndex).inv() ushr 31)
                if ((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                    var j = 0
                    while (j < completeBytes) {
                        if (word and 255L < 128L) {
                            val key = keys[(i shl 3) + j] as String
                            val providers = values[(i shl 3) + j] as MutableList<Any?>
                            // A single producer that yields null adds nothing, so an initial value
                            // under the same key stays; a non-null value that fails the predicate
                            // throws IllegalStateException.
                            if (providers.size == 1) {
                                val value = (providers[0] as () -> Any?).invoke()
                                if (value != null) {
                                    if (!matches(value)) {
                                        error(VpnUiHelper.unsavableMessage(value))
                                    }
                                    registry[key] = listOf(value)
                                }
                            } else {
                                // With several producers every result is kept in order, nulls
                                // included, and any non-null result that fails the predicate
                                // throws IllegalStateException.
                                val collected = ArrayList<Any?>(providers.size)
                                for (provider in providers) {
                                    val value = (provider as () -> Any?).invoke()
                                    check(value == null || matches(value)) { VpnUiHelper.unsavableMessage(value) }
                                    collected.add(value)
                                }
                                registry[key] = collected
                            }
                        }
                        word = word shr 8
                        j++
                    }
                    if (completeBytes != 8) break
                }
            }
        }
        return registry
    }

    final override fun takeFirst(key: String): Any? {
        val entries = initialEntries
        // The key is removed from the initial store first; a one-element list leaves it absent, so
        // a second call for that key returns null.
        val matchedValues = entries?.remove(key)
        if (matchedValues == null || matchedValues.isEmpty()) return null
        if (matchedValues.size > 1 && entries != null) {
            // Puts the remaining values back under the same key.
            val rest = matchedValues.subList(1, matchedValues.size)
            // Re-inserts the tail under the key, and a negative index from the table lookup is
            // turned into a slot by bit inversion; for example, values [a, b, c] return a and
            // leave [b, c].
            var index = entries.findInsertIndex(key)
            if (index < 0) index = index.inv()
            entries.keys[index] = key
            entries.values[index] = rest
        }
        return matchedValues[0]
    }

    final override fun register(key: String, producer: () -> Any?): Subscription {
        // A blank key throws IllegalArgumentException, and the producer store is created on the
        // first registration.
        require(key.isNotBlank()) { "Registered key is empty or blank" }
        val entries = addedEntries ?: MutableScatterMap<String, MutableList<Any?>>().also { addedEntries = it }
        var providers = entries.get(key)
        if (providers == null) {
            providers = mutableListOf<Any?>()
            entries.set(key, providers)
        }
        // Registering again under the same key appends to the same list, so toMap then collects a
        // list with one entry per producer.
        providers.add(producer)
        return Subscription(entries, key, producer, 11)
    }
}
