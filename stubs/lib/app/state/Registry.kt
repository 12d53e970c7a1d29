// Stand-in for compose runtime-saveable's SaveableStateRegistry under the names app/state calls (R8 kept
// it as app.state.Registry): matches = canBeSaved, toMap = performSave, takeFirst = consumeRestored,
// register = registerProvider. It is also the public interface, each member handed on.
package app.state

import A2.Subscription
import androidx.compose.runtime.saveable.SaveableStateRegistry

interface Registry : SaveableStateRegistry {
    fun matches(value: Any?): Boolean

    fun toMap(): Map<String, Any?>

    fun takeFirst(key: String): Any?

    fun register(key: String, producer: () -> Any?): Subscription

    override fun canBeSaved(value: Any): Boolean = matches(value)

    override fun consumeRestored(key: String): Any? = takeFirst(key)

    @Suppress("UNCHECKED_CAST")
    override fun performSave(): Map<String, List<Any?>> = toMap() as Map<String, List<Any?>>

    override fun registerProvider(key: String, valueProvider: () -> Any?): SaveableStateRegistry.Entry {
        val subscription = register(key, valueProvider)
        return object : SaveableStateRegistry.Entry {
            override fun unregister() = subscription.cancel()
        }
    }
}
