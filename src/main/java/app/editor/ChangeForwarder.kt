/*
 * Adapts a ChangeListener into a function by passing each ChangeRecord to its onChange.
 */
package app.editor

import observer.ChangeListener

class ChangeForwarder(private val receiver: ChangeListener) : (ChangeRecord) -> Unit {
    override fun invoke(change: ChangeRecord) {
        receiver.onChange(change)
    }
}
