/*
 * Shows one button that stays disabled until the typed word matches. It then runs the non-phone
 * confirm, or moves the phone flow from requesting a call to submitting that call's code.
 */
package app.tariff

import account.api.PhoneAuthChallenge
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun DeleteConfirmation(
    phoneFlow: Boolean,
    challenge: PhoneAuthChallenge?,
    onGoogleConfirm: () -> Unit,
    onRequestCall: (String) -> Unit,
    onConfirmCode: (String) -> Unit,
    code: MutableState<String>,
    word: MutableState<String>,
    phone: MutableState<String>
) {
    // The word is trimmed and uppercased first, so " удалить " also matches.
    val confirmed = word.value.trim().uppercase() == "УДАЛИТЬ"
    // The phone flow also requires a non-blank phone before a call exists, then a code of exactly four
    // characters.
    val canConfirm = confirmed && (!phoneFlow || (if (challenge == null) !phone.value.isBlank() else code.value.length == 4))

    TextButton(
        onClick = {
            if (phoneFlow) {
                // A null challenge means no call exists yet.
                if (challenge == null) onRequestCall(phone.value) else onConfirmCode(code.value)
            } else {
                onGoogleConfirm()
            }
        },
        enabled = canConfirm
    ) {
        CallActionLabel(phoneFlow, challenge)
    }
}
