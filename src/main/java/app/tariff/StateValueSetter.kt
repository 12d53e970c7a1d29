/*
 * Writes an input value into a Compose state after trimming it by a rule chosen by kind.
 */
package app.tariff

class StateValueSetter(
    target: androidx.compose.runtime.MutableState<*>,
    private val kind: Int,
) : (Any) -> Unit {
    @Suppress("UNCHECKED_CAST")
    private val target = target as androidx.compose.runtime.MutableState<Any>
    override fun invoke(value: Any) {
        // Every kind except 2 casts the value to String and throws on other input. Kinds 1 and 5
        // keep digits only, so "12a345" becomes "1234". Unknown kinds cap the text at 4000
        // characters.
        when (kind) {
            0 -> target.value = (value as String).take(18)
            1 -> target.value = (value as String).filter(Char::isDigit).take(4)
            2 -> target.value = value
            3 -> target.value = (value as String).take(16)
            4 -> target.value = (value as String).take(18)
            5 -> target.value = (value as String).filter(Char::isDigit).take(4)
            6 -> target.value = (value as String).take(120)
            7 -> target.value = (value as String).take(4000)
            8 -> target.value = (value as String).take(32)
            else -> target.value = (value as String).take(4000)
        }
    }
}
