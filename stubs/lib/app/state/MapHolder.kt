// Stand-in for compose runtime-saveable's private SaveableStateHolderImpl, with only the members app/state
// reads: the saved states by key (map) and the registries by key (entries).
package app.state

import androidx.collection.MutableScatterMap

class MapHolder(map: Map<Any?, Any?>) {
    @Suppress("UNCHECKED_CAST")
    val map: MutableMap<Any?, Any?> = map as MutableMap<Any?, Any?>
    val entries = MutableScatterMap<Any?, Registry>()
}
