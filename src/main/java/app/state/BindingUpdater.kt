/*
 * Applies a new saver, value, args, registry and name to a binding, and restarts its subscription
 * only when the registry or the name actually changed.
 */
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
        var shouldUpdate = false
        if (binding.registry !== registry) {
            binding.registry = registry
            shouldUpdate = true
        }
        if (binding.name != name) {
            binding.name = name
            shouldUpdate = true
        }
        // The saver, value and args are always overwritten, even when nothing else changed.
        binding.saver = saver
        binding.value = value
        binding.args = args
        // The registry is compared by identity and the name by equality; with no existing
        // subscription nothing restarts even if they changed, and the subscription is set to null
        // before update runs.
        binding.subscription?.takeIf { shouldUpdate }?.let {
            it.cancel()
            binding.subscription = null
            binding.update()
        }
    }
}
