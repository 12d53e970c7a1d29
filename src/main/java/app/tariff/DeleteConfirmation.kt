package app.tariff

import account.api.PhoneAuthChallenge
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun DeleteConfirmation(
    isIncoming: Boolean,
    call: PhoneAuthChallenge?,
    onConfirm: () -> Unit,
    onDismiss: (String) -> Unit,
    onCancel: (String) -> Unit,
    nameState: MutableState<String>,
    confirmText: MutableState<String>,
    phoneState: MutableState<String>
) {
    // Case and surrounding spaces are ignored when matching the typed word.
    val confirmed = confirmText.value.trim().uppercase() == "УДАЛИТЬ"
    // Incoming also requires a non-blank phone before a call exists, then a name of exactly four
    // characters.
    val canConfirm = confirmed && (!isIncoming || (if (call == null) !phoneState.value.isBlank() else nameState.value.length == 4))

    TextButton(
        onClick = {
            if (isIncoming) {
                if (call == null) onDismiss(phoneState.value) else onCancel(nameState.value)
            } else {
                onConfirm()
            }
        },
        enabled = canConfirm
    ) {
        CallActionLabel(isIncoming, call)
    }
}
