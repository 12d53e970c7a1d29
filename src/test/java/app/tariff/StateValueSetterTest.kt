/*
 * Checks StateValueSetter, which takes a MutableState and an integer kind and, when invoked with
 * raw text, stores a filtered or shortened version of it.
 */
package app.tariff

import androidx.compose.runtime.mutableStateOf
import org.junit.Assert.assertEquals
import org.junit.Test

// Input rules of the text fields (phone, code, confirmation word, ticket title/message, nickname).
class StateValueSetterTest {
    @Test
    fun codeKeepsOnlyFourDigits() {
        val code = mutableStateOf("")
        StateValueSetter(code, 1)("12a3-456")
        assertEquals("1234", code.value)
    }

    @Test
    fun eachFieldIsCappedToItsLimit() {
        val text = mutableStateOf("")
        // Each pair is a kind and its cap. The 5000-digit input exceeds every cap, so the stored
        // length equals the cap.
        for ((kind, limit) in listOf(0 to 18, 3 to 16, 6 to 120, 7 to 4000, 8 to 32)) {
            StateValueSetter(text, kind)("9".repeat(5000))
            assertEquals("kind $kind", limit, text.value.length)
        }
    }
}
