// Stand-in for the R8-merged class (A2.Subscription) that holds the SaveableStateRegistry.Entry which
// compose runtime-saveable's SaveableStateRegistryImpl.registerProvider returns (kind 11), as app/state
// calls it: cancel() unregisters the provider from the added table it was put in.
package A2

import androidx.collection.MutableScatterMap

class Subscription(
    private val entries: MutableScatterMap<String, MutableList<Any?>>,
    private val key: String,
    private val producer: () -> Any?,
    private val kind: Int,
) {
    fun cancel() {
        val providers = entries.remove(key)
        providers?.remove(producer)
        if (!providers.isNullOrEmpty()) entries.set(key, providers)
    }
}
