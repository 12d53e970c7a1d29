/*
 * Renders one of four account and payment blocks, chosen by caseIndex, which each constructor
 * fixes. The constructors pack the block's state, view model or callbacks into the untyped primary
 * and secondary fields, and invoke casts them back for the chosen branch. Block 1 wraps a nested
 * block-0 instance, the nickname editor, in a card. Block 2 delegates to AccountScreens and
 * DeleteAccountContent. Every other index draws the bank-payment waiting panel with two callbacks.
 * A caller must pair each index with the matching argument types, or the casts in invoke fail
 * during composition.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.vpn.ui.VpnUiHelper

// caseIndex picks the block to render; primary and secondary hold that block's state, view model or callbacks
internal class PaymentScreenContent private constructor(
    private val caseIndex: Int,
    private val uiState: ConsumerUiState,
    private val secondary: Any,
    private val primary: Any
) {
    /**
     * Builds block 0, with the nickname state as primary and the view model as secondary.
     */
    constructor(nicknameInput: MutableState<String>, uiState: ConsumerUiState, viewModel: AccountViewModel) :
        this(0, uiState, viewModel, nicknameInput)

    /**
     * Index 3 falls into the else branch; onPrimary opens the payment and onSecondary cancels it.
     */
    constructor(uiState: ConsumerUiState, onPrimary: () -> Unit, onSecondary: () -> Unit) :
        this(3, uiState, onSecondary, onPrimary)

    /**
     * The caller picks the index, so the state must match it: MutableState<String> for 0 and 1,
     * MutableState<Boolean> for 2. With any other index, invoke casts primary to a function type,
     * and that cast fails.
     */
    constructor(uiState: ConsumerUiState, viewModel: AccountViewModel, state: MutableState<*>, caseIndex: Int) :
        this(caseIndex, uiState, viewModel, state)

    @Composable
    operator fun invoke() {
        when (caseIndex) {
        0 -> {
            // Generic arguments are erased, so this cast checks only that primary is a
            // MutableState, not that it holds a String.
            val nicknameInput = primary as MutableState<String>
            val viewModel = secondary as AccountViewModel
            val s = uiState.session
            Column(
                modifier = Modifier.padding(18.dp),
            ) {
                // The setter is remembered, so recomposition reuses the same instance rather than
                // building a new one.
                OutlinedTextField(
                    value = nicknameInput.value,
                    onValueChange = remember { StateValueSetter(nicknameInput, 8) },
                    modifier = Modifier
                        .fillMaxWidth(),
                    label = ComposableLambdas.pseudonym,
                    supportingText = ComposableLambdas.searchHint,
                    singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                // Surrounding spaces alone do not enable saving. With no session the comparison is
                // against null, so the button stays enabled. The save task trims and checks the
                // text before it is persisted.
                val dirty = nicknameInput.value.trim() != s?.nickname
                // Keyed on viewModel, the save task is rebuilt only when a different view model
                // arrives.
                Button(
                    onClick = remember(viewModel) { ConsumerActionTask(viewModel, nicknameInput, 4) },
                    enabled = dirty,
                    modifier = Modifier
                        .fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = AppTheme.secondaryColor),
                ) {
                    ButtonContent.SAVE_BUTTON()
                }
                Spacer(Modifier.height(15.dp))
                // Only the exact value "phone" picks the phone label; any other method, or no
                // session, shows the Google label.
                val method = if (s?.authenticationMethod == "phone") "Телефон" else "Google-аккаунт"
                val identity =
                    if (s?.authenticationMethod == "phone") s.phoneMasked else (s?.email ?: "")
                VpnUiHelper.infoRow(method, identity)
                Spacer(Modifier.height(12.dp))
                VpnUiHelper.infoRow(
                    "Тариф",
                    if (s?.entitlementTier == "premium") {
                        if (s.premiumLifetime) "Premium · бессрочно" else "Premium до " + VpnUiHelper.formatShortDate(
                            s.premiumUntil
                        )
                    } else "Free",
                )
            }
        }

        1 -> {
            val viewModel = secondary as AccountViewModel
            AppTheme.SectionCard(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The nested instance shares this uiState, so the nickname field and the banner
                // below read the same snapshot.
                PaymentScreenContent(primary as MutableState<String>, uiState, viewModel)()
            }
            val s = uiState.session
            // The traffic card needs the tier to be exactly "free". An unknown tier therefore
            // shows "Free" in the nested block but no quota card.
            if (s?.entitlementTier == "free") {
                Spacer(Modifier.height(12.dp))
                VpnUiHelper.FreeTrafficCard(s.freeUsedBytes, s.freeQuotaBytes, s.quotaResetsAt)
            }
            Spacer(Modifier.height(14.dp))
            // The banner receives uiState.error and a callback that clears the error in the view
            // model.
            VpnUiHelper.ErrorBanner(uiState.error) { viewModel.clearError() }
        }
        2 -> {
            val viewModel = secondary as AccountViewModel
            AppTheme.SectionCard(
                modifier = Modifier.fillMaxWidth(),
            ) {
                AccountScreens(uiState, viewModel, 1)
            }
            Spacer(Modifier.height(18.dp))
            Text(
                text = "Управление данными",
                color = AppTheme.mutedColor,
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(8.dp))
            AppTheme.SectionCard(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Case 2 needs a Boolean state, so it is reachable only through the constructor
                // that takes an explicit index.
                DeleteAccountContent(primary as MutableState<Boolean>)
            }
            Spacer(Modifier.height(14.dp))
            VpnUiHelper.ErrorBanner(uiState.error) { viewModel.clearError() }
        }
        else -> {
            Column(
                modifier = Modifier.padding(16.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The spinner and the heading both depend on this check. Every stage other
                    // than WAITING shows the not-confirmed heading without a spinner.
                    if (uiState.paymentStage == LoadState.WAITING) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = AppTheme.secondaryColor,
                            strokeWidth = 2.dp,
                        )
                        Spacer(Modifier.width(10.dp))
                    }
                    Text(
                        text = if (uiState.paymentStage == LoadState.WAITING) "Ждём подтверждение банка" else "Оплата не подтверждена",
                        color = AppTheme.primaryColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(Modifier.height(4.dp))
                // A non-null paymentMessage replaces the default instruction text.
                Text(
                    text = uiState.paymentMessage ?: "Оплатите в приложении банка и вернитесь сюда — Premium включится само.",
                    color = AppTheme.mutedColor,
                    fontSize = 12.sp,
                )
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // weight(1f) lets the open-payment button take the row width that the cancel
                    // button leaves free.
                    OutlinedButton(
                        onClick = primary as () -> Unit,
                        modifier = Modifier.weight(1f),
                        border = BorderStroke(1.dp, AppTheme.secondaryColor.copy(alpha = 0.6f)),
                    ) {
                        ButtonContent.OPEN_PAYMENT_BUTTON()
                    }
                    // Cancel calls secondary, which is onSecondary from the three-argument
                    // constructor.
                    TextButton(onClick = secondary as () -> Unit) {
                        ButtonContent.CANCEL_PAYMENT_BUTTON()
                    }
                }
            }
        }

        }
    }
}
