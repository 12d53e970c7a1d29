/*
 * Labels the delete button in errorColor: "Получить звонок" while a call can be requested and none
 * exists, otherwise "Удалить навсегда".
 */
package app.tariff

import account.api.PhoneAuthChallenge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun CallActionLabel(canRequestCall: Boolean, call: PhoneAuthChallenge?) {
            Text(
                                        text = if (canRequestCall && call == null) "Получить звонок" else "Удалить навсегда",
                                        color = AppTheme.errorColor
                                    )
}
