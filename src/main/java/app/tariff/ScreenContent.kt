/*
 * Renders one of five screen fragments chosen by variant: a consent row, a device picker, a device
 * row, a two-field message form, or a tariff load error with a retry button. The untyped slots
 * first and second are cast to whatever the chosen fragment needs, which is why unchecked casts
 * are suppressed, and a slot of the wrong type can throw ClassCastException during composition.
 * Callbacks are cached in the composer's remembered slots, with Composer.Empty marking a first
 * composition, and some are rebuilt when composer.changed reports a new input.
 */
@file:Suppress("UNCHECKED_CAST")

package app.tariff

import util.Formatters
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import account.api.AccountDevice
import app.vpn.ui.VpnUiHelper

/**
 * Holder whose variant picks the layout drawn by invoke; first and second carry that layout's
 * inputs, and their expected types differ per variant, as the casts in each branch show.
 */
class ScreenContent(
    @JvmField val variant: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) {

    /**
     * As an operator, the instance is called like a composable function: ScreenContent(...)(). The
     * return value is
     * always Unit.
     */
    @Composable
    operator fun invoke() {
        val result = Unit
        val secondValue = second
        val firstValue = first
        // Marker compared by identity with the remembered value to tell that no value has been stored yet.
        val empty = Composer.Empty
        val modifierBase = Modifier
        // Any variant outside 0 to 3, negatives included, falls to the else branch and draws the
        // tariff error layout.
        when (variant) {
            // Consent row: checkbox, consent text and two buttons
            0 -> {
                val rowModifier = modifierBase.fillMaxWidth(1.0f).padding(10.dp)
                Row(rowModifier, verticalAlignment = Alignment.Top) {
                    // Here first must be a MutableState holding a Boolean, and second, read
                    // further down, must be an AccountViewModel.
                    val accepted = firstValue as MutableState<Any>
                    val checked = accepted.value as Boolean
                    val composer = currentComposer
                    // Cached once with no key, so the setter stays bound to the state object seen
                    // on the first composition even if a different MutableState is passed later.
                    var checkedChange = composer.rememberedValue()
                    if (checkedChange === empty) {
                        checkedChange = StateValueSetter(accepted, 2)
                        composer.updateRememberedValue(checkedChange)
                    }
                    // The remembered StateValueSetter is cast to (Boolean) -> Unit, so it has to
                    // implement that function type for the checkbox to accept it.
                    val onCheckedChange = checkedChange as (Boolean) -> Unit
                    Checkbox(checked, onCheckedChange)
                    Column(Modifier.weight(1.0f)) {
                        Text("Я принимаю условия и даю согласие на обработку персональных данных",
                            color = AppTheme.primaryColor, fontSize = 12.sp)
                        Row {
                            val viewModel = secondValue as AccountViewModel
                            // Rebuilt whenever the view model changes or nothing is
                            // stored yet, so a new view model never gets actions bound to the old one.
                            val composer = currentComposer
                            val firstChanged = composer.changed(viewModel)
                            var firstAction = composer.rememberedValue()
                            if (firstChanged || firstAction === empty) {
                                firstAction = NavigateActionLambda(viewModel, 17)
                                composer.updateRememberedValue(firstAction)
                            }
                            val onFirstClick = firstAction as () -> Unit
                            TextButton(onFirstClick, content = { ButtonContent.POLICY_BUTTON() })
                            // A second changed check on the same view model, so the second cached
                            // action is refreshed under the same rule as the first.
                            val secondChanged = composer.changed(viewModel)
                            var secondAction = composer.rememberedValue()
                            if (secondChanged || secondAction === empty) {
                                secondAction = NavigateActionLambda(viewModel, 18)
                                composer.updateRememberedValue(secondAction)
                            }
                            val onSecondClick = secondAction as () -> Unit
                            TextButton(onSecondClick, content = { ButtonContent.CONDITIONS_BUTTON() })
                        }
                    }
                }
                // Each branch returns Unit right after emitting its layout, so nothing after the
                // when ever runs.
                return result
            }
            // Device picker: hint text and one button per device
            1 -> {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Выберите старое устройство. Его доступ будет немедленно отозван.")
                    // first must be a List whose items are all AccountDevice; an empty list shows
                    // only the hint text and emits no buttons.
                    for (item in firstValue as List<*>) {
                        val device = item as AccountDevice
                        // second is cast inside the loop, so with an empty list it is never read
                        // at all.
                        val onSelect = secondValue as (AccountDevice) -> Unit
                        val composer = currentComposer
                        // Non-short-circuit or makes both changed checks run every time and record
                        // their value; the click lambda is rebuilt when either the callback or
                        // this device differs from the last composition.
                        val selectChanged = composer.changed(onSelect) or composer.changed(device)
                        var select = composer.rememberedValue()
                        if (selectChanged || select === empty) {
                            // Captures this item's device, so each button reports its own device
                            // to onSelect rather than the last one in the list.
                            select = { onSelect(device) }
                            composer.updateRememberedValue(select)
                        }
                        val onClick = select as () -> Unit
                        OutlinedButton(onClick, modifierBase.fillMaxWidth(1.0f)) { AuthScreenSlots(0, device)() }
                    }
                }
                return result
            }
            // Device row: name, last login, free space and a revoke button for other devices
            2 -> {
                val rowModifier = modifierBase.fillMaxWidth(1.0f).padding(15.dp)
                Row(rowModifier, verticalAlignment = Alignment.CenterVertically) {
                    // first must be an AccountDevice here; second is only needed when the device
                    // is not the current one.
                    val device = firstValue as AccountDevice
                    val isCurrent = device.isCurrent
                    Column(Modifier.weight(1.0f)) {
                        Text(device.name, color = AppTheme.primaryColor, fontWeight = FontWeight.Bold)
                        // The current device gets a fixed label in successColor; any other device
                        // shows its lastSeenAt formatted by Formatters.formatLastLogin in
                        // mutedColor.
                        Text(if (isCurrent) "Это устройство"
                            else "Последний вход: " + Formatters.formatLastLogin(device.lastSeenAt),
                            color = if (isCurrent) AppTheme.successColor else AppTheme.mutedColor, fontSize = 12.sp)
                        val freeBytes = device.freeRemainingBytes
                        // The total is free plus used bytes. For example, freeBytes 2000 and usedBytes
                        // 8000 give formatGigabytes(2000) then " / " then
                        // formatGigabytes(10000).
                        Text("Free: " + formatGigabytes(freeBytes) + " / " + formatGigabytes(freeBytes + device.freeUsedBytes),
                            color = AppTheme.mutedColor, fontSize = 11.sp)
                    }
                    // Closes the weighted text column so the revoke button sits beside it in the
                    // row, not under the texts.
                    // The revoke button exists only for other devices; secondValue is cast only
                    // here, so for the current device it is never read.
                    if (!isCurrent) {
                        // The callback takes no argument, so the device to revoke has to be bound
                        // into it by whoever built this ScreenContent.
                        TextButton(secondValue as () -> Unit, content = { ButtonContent.DELETE_BUTTON() })
                    }
                }
                return result
            }
            // Two text fields, the second with a character counter
            3 -> {
                val columnModifier = modifierBase.fillMaxWidth(1.0f).padding(16.dp)
                Column(columnModifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // first and second must each be a MutableState holding a String, for the title
                    // field and the message field.
                    val titleState = firstValue as MutableState<Any>
                    val title = titleState.value as String
                    val titleModifier = modifierBase.fillMaxWidth(1.0f)
                    val composer = currentComposer
                    // Like the consent setter, cached once with no key, so the title setter stays
                    // bound to the first title state it saw; the same holds for the message setter
                    // below.
                    var titleUpdate = composer.rememberedValue()
                    if (titleUpdate === empty) {
                        titleUpdate = StateValueSetter(titleState, 6)
                        composer.updateRememberedValue(titleUpdate)
                    }
                    val onTitleChange = titleUpdate as (String) -> Unit
                    // singleLine keeps the title to one line, while the message field below starts
                    // at seven lines high.
                    OutlinedTextField(title, onTitleChange, titleModifier, label = ComposableLambdas.topic, singleLine = true)
                    val messageState = secondValue as MutableState<Any>
                    val message = messageState.value as String
                    val messageModifier = modifierBase.fillMaxWidth(1.0f)
                    var messageUpdate = composer.rememberedValue()
                    if (messageUpdate === empty) {
                        messageUpdate = StateValueSetter(messageState, 7)
                        composer.updateRememberedValue(messageUpdate)
                    }
                    val onMessageChange = messageUpdate as (String) -> Unit
                    OutlinedTextField(message, onMessageChange, messageModifier, label = ComposableLambdas.message, minLines = 7)
                    // Re-reads the message state for its length; for example, a 120-character
                    // message shows 120 / 4000.
                    val counter = (messageState.value as String).length.toString() + " / 4000"
                    val counterColor = AppTheme.mutedColor
                    val counterSize = 11.sp
                    val end = Alignment.End
                    // Alignment.End inside the column puts the counter at the right edge, under
                    // the message field.
                    Text(counter, Modifier.align(end), color = counterColor, fontSize = counterSize)
                }
                return result
            }
            // Tariffs failed to load: optional error text and a retry button
            else -> {
                val columnModifier = modifierBase.padding(16.dp)
                Column(columnModifier) {
                    Text("Не удалось загрузить тарифы", color = AppTheme.primaryColor, fontWeight = FontWeight.Bold)
                    // first is a nullable String; when it is null, both the error line and its 4dp
                    // spacer are skipped, leaving only the title, a 10dp gap and the button.
                    val error = firstValue as String?
                    if (error != null) {
                        Spacer(modifierBase.height(4.dp))
                        Text(error, color = AppTheme.mutedColor, fontSize = 12.sp)
                    }
                    Spacer(modifierBase.height(10.dp))
                    // A 1dp border in secondaryColor at 60 percent opacity.
                    val border = BorderStroke(1.dp, AppTheme.secondaryColor.copy(alpha = 0.6f))
                    // second must be a no-argument callback, run when the retry button is tapped.
                    OutlinedButton(secondValue as () -> Unit, border = border) { ButtonContent.REPEAT_BUTTON() }
                }
                return result
            }
        }
    }
}
