/*
 * Renders the account-deletion confirmation form as an object that can be passed wherever a
 * composable lambda is expected. The three MutableState strings belong to the caller. The text
 * fields write user input into them through StateValueSetter, and the caller reads them back when
 * deletion is confirmed. Which inputs appear depends on isPhoneFlow and on whether a
 * PhoneAuthChallenge already exists.
 */
package app.tariff

import account.api.PhoneAuthChallenge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class AccountDeleteContent(
    private val isPhoneFlow: Boolean,
    private val phoneVerification: PhoneAuthChallenge?,
    private val code: MutableState<String>,
    private val word: MutableState<String>,
    private val phone: MutableState<String>
) : @Composable () -> Unit {

    @Composable
    @Override
    public override fun invoke() {
        // The fixed 11.dp gap applies between every child, including the fields that appear
        // conditionally.
        Column(
            verticalArrangement = Arrangement.spacedBy(11.dp)
        ) {
            // The warning and the bold prompt are always shown, whatever the flow.
            Text(text = "Профиль, привязанные устройства, обращения и ключи доступа будут удалены без возможности восстановления.")
            Text(
                text = "Для подтверждения введите УДАЛИТЬ",
                fontWeight = FontWeight.Bold
            )
            // The confirmation word is typed into word. remember keeps one lambda
            // instance across recompositions.
            TextField(
                value = word.value,
                onValueChange = remember { StateValueSetter(word, 3) },
                modifier = Modifier.fillMaxWidth(),
                label = ComposableLambdas.confirmation,
                singleLine = true
            )
            // Phone number input, shown until a verification call has been requested
            if (isPhoneFlow && phoneVerification == null) {
                // Shown only in the phone flow before a challenge exists. Its condition is the
                // exact opposite of the one below, so at most one of the phone and code fields
                // renders at a time.
                TextField(
                    value = phone.value,
                    onValueChange = remember { StateValueSetter(phone, 4) },
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableLambdas.accountNumber,
                    placeholder = ComposableLambdas.phoneHint,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true
                )
            }
            // phoneVerification is a private val, so it smart-casts to non-null inside this block
            // and maskedPhone can be read directly.
            if (isPhoneFlow && phoneVerification != null) {
                // Only the masked number from the challenge is displayed; the raw phone state is
                // not shown here.
                Text(
                    text = "Проверочный звонок на ${phoneVerification.maskedPhone}",
                    color = AppTheme.mutedColor,
                    fontSize = 12.sp
                )
                // Keyed on code, so the lambda is rebuilt if a different state object
                // is passed.
                TextField(
                    value = code.value,
                    onValueChange = remember(code) { StateValueSetter(code, 5) },
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableLambdas.lastDigitsHint,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            }
            // The footer depends only on isPhoneFlow, not on the verification state. Example: a
            // phone flow with or without a challenge shows the one-time-call text.
            Text(
                text = if (isPhoneFlow) {
                    "Удаление подтверждается одноразовым звонком на номер аккаунта."
                } else {
                    "После этого потребуется повторно подтвердить тот же Google-аккаунт."
                },
                color = AppTheme.mutedColor,
                fontSize = 12.sp
            )
        }
    }
}
