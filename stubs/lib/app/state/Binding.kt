// Stand-in for compose runtime-saveable's private SaveableHolder (the holder behind rememberSaveable), with
// only the members app/state reads and writes: the registry, key (name), saver, value, inputs (args),
// the registered entry (subscription), and update() = register(), which registers the saved value's provider.
package app.state

import A2.Subscription
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope

class Binding(
    var registry: Registry?,
    var name: String,
    var saver: Saver<Any?, Any>,
    var value: Any?,
    var args: Array<Any?>,
) : SaverScope {
    var subscription: Subscription? = null

    override fun canBeSaved(value: Any): Boolean = registry?.matches(value) ?: true

    fun update() {
        val registry = registry
        require(subscription == null) { "entry($subscription) is not null" }
        if (registry != null) {
            subscription = registry.register(name) { with(saver) { save(value) } }
        }
    }
}
