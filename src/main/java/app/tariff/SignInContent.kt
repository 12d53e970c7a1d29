/*
 * Builds the sign-in card: a heading, an error banner, the consent row, then phone and Google
 * sign-in controls chosen from the authentication methods in the state. It also provides a
 * reusable row with a round badge, a title, a subtitle and an outlined action button. The phone
 * flow has two stages: while the state holds no phone challenge the user types a number, and once
 * one is present the card shows its masked phone and instruction and asks for a code. Typed text
 * and the consent flag live in MutableState holders owned by the caller, and the button handlers
 * are built from the view model, those same holders and a number.
 */
package app.tariff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.remember
import app.reliability.TaskRunner
import app.vpn.ui.VpnUiHelper.ErrorBanner

// The consent row (ScreenContent kind 0) under the name the card uses.
@Composable private fun ConsentRow(consentAccepted: MutableState<Boolean>, viewModel: AccountViewModel) = ScreenContent(0, consentAccepted, viewModel)()

/**
 * The caller owns the three holders, so typed text and consent are kept outside this function and
 * are the values the buttons read.
 */
@Composable
fun SignInCardContent(
    state: ConsumerUiState,
    viewModel: AccountViewModel,
    codeInput: MutableState<String>,
    consentAccepted: MutableState<Boolean>,
    phoneInput: MutableState<String>,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Один вход — сразу к защищённому соединению",
            color = AppTheme.primaryColor,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "Без отдельного пароля. Войдите по российскому номеру телефона или через Google — профиль создастся автоматически.",
            color = AppTheme.mutedColor,
            fontSize = 13.sp,
        )
        // The current error text goes to the banner together with clearError as its callback.
        ErrorBanner(state.error, viewModel::clearError)
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = Color.White.copy(alpha = 0.035f),
            border = BorderStroke(1.dp, AppTheme.borderColor),
        ) {
            ConsentRow(consentAccepted, viewModel)
        }
        val providers = state.authenticationMethods
        // When neither provider flag is set, only the heading, the banner and the consent row are
        // shown.
        if (providers.phone) {
            val challenge = state.phoneChallenge
            // A null challenge keeps the number-entry stage. A non-null one replaces it with the
            // code-entry stage, so the two stages never appear together.
            if (challenge == null) {
                OutlinedTextField(
                    value = phoneInput.value,
                    onValueChange = { phoneInput.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableLambdas.phoneLabel,
                    placeholder = ComposableLambdas.phoneHint,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true,
                )
                // remember keyed on viewModel keeps one handler object across recompositions. It
                // is given the holders rather than their values, so it sees whatever is typed at
                // click time. The button needs consent and a non-blank number: an input of only
                // spaces leaves it disabled.
                Button(
                    onClick = remember(viewModel) { TaskRunner(viewModel, phoneInput, consentAccepted, 4) },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    enabled = consentAccepted.value && !phoneInput.value.isBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = AppTheme.secondaryColor),
                    content = ComposableLambdas.phoneButtonText,
                )
            } else {
                Text(
                    text = "Звонок на ".plus(challenge.maskedPhone),
                    color = AppTheme.primaryColor,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = challenge.instruction,
                    color = AppTheme.mutedColor,
                    fontSize = 12.sp,
                )
                OutlinedTextField(
                    value = codeInput.value,
                    onValueChange = { codeInput.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableLambdas.lastDigits,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                // Enabled only at exactly four characters, for example "123" or "12345" keep it
                // disabled. The Number keyboard type does not filter input, so the length counts
                // every character typed.
                Button(
                    onClick = remember(viewModel) { ConsumerActionTask(viewModel, codeInput, 2) },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    enabled = codeInput.value.length == 4,
                    colors = ButtonDefaults.buttonColors(containerColor = AppTheme.secondaryColor),
                    content = ComposableLambdas.confirmButtonText,
                )
                // Leaving the code stage goes straight to cancelPhoneSignIn on the view model.
                TextButton(
                    onClick = viewModel::cancelPhoneSignIn,
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableLambdas.cancelButtonText,
                )
            }
        }
        if (providers.google) {
            // The "или" divider appears only when both the phone and the Google controls are
            // shown.
            if (providers.phone) {
                Text(
                    text = "или",
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = AppTheme.mutedColor,
                )
            }
            // The Google button depends only on consent, not on any phone input. Its handler is
            // built from the consent holder with kind 3, while the phone-code handler uses kind 2.
            Button(
                onClick = remember(viewModel) { ConsumerActionTask(viewModel, consentAccepted, 3) },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = consentAccepted.value,
                colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color(0xFF202124)),
                content = ComposableLambdas.googleButtonText,
            )
        }
    }
}

/**
 * Lays out a badge on the left and a column of title, subtitle and button on the right, with
 * padding of 17 dp around the row.
 */
@Composable
fun InfoActionRow(
    badge: String,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    actionLabel: String,
) {
    Row(
        modifier = Modifier.padding(17.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Surface(
            shape = CircleShape,
            color = AppTheme.secondaryColor.copy(alpha = 0.16f),
        ) {
            Text(badge)
        }
        // weight(1f) lets the text column take all the width left after the badge. This gives the
        // full-width button inside it a bounded width.
        Column(
            modifier = Modifier.padding(start = 13.dp).weight(1f),
        ) {
            Text(
                text = title,
                color = AppTheme.primaryColor,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = subtitle,
                color = AppTheme.mutedColor,
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(10.dp))
            OutlinedButton(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(actionLabel)
            }
        }
    }
}
