package app.state

import androidx.compose.runtime.saveable.Saver

internal class BindingUpdater(
    private val binding: Binding,
    private val saver: Saver<Any?, Any>,
    private val registry: Registry,
    private val name: String,
    private val value: Any?,
    private val args: Array<Any?>,
) : () -> Unit {
    override fun invoke() {
        val subscription = binding
        var shouldUpdate = false
        // The registry is compared by identity, the name by equality.
        if (subscription.registry !== registry) {
            subscription.registry = registry
            shouldUpdate = true
        }
        if (subscription.name != name) {
            subscription.name = name
            shouldUpdate = true
        }
        // The saver, value and args are always overwritten, even when nothing else changed.
        subscription.mode = saver
        subscription.value = value
        subscription.args = args
        // Resubscribes only when the registry or name changed and a subscription already exists.
        subscription.subscription?.takeIf { shouldUpdate }?.let {
            it.cancel()
            subscription.subscription = null
            subscription.update()
        }
    }
}
