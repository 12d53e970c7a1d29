/*
 * Draws one of four small composable slots, chosen by caseIndex, from a single captured value.
 * Index 0 shows a device name, index 1 shows a plain string, and index 2 draws a support top bar
 * whose action comes from the view model. Any other index draws a full-width secondary-coloured
 * button that acts on a Boolean state.
 */
package app.tariff

import account.api.AccountDevice
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.vpn.ui.VpnUiHelper

/**
 * caseIndex picks the slot, and captured must match that slot's type, or the cast throws
 * ClassCastException.
 */
class AuthScreenSlots(
    private val caseIndex: Int,
    private val captured: Any?
) {

    /**
     * As an operator, the instance is called like a composable function: AuthScreenSlots(...)().
     */
    @Composable
    operator fun invoke() {
        // Any index outside 0..2, including negative values, falls through to the button branch.
        when (caseIndex) {
            0 -> {
                val device = captured as AccountDevice
                Text(text = device.name)
            }
            1 -> {
                Text(text = captured as String)
            }
            2 -> {
                val viewModel = captured as AccountViewModel
                // Keying remember on viewModel rebuilds the navigation action only when a
                // different view model instance is captured.
                VpnUiHelper.topBar("Поддержка", remember(viewModel) { NavigateActionLambda(viewModel, 27) })

            }
            else -> {
                // The state comes from the caller and BooleanStateLambda acts on it, so the click
                // is visible wherever that state is read.
                val state = captured as MutableState<Boolean>
                Button(
                    onClick = remember { BooleanStateLambda(state, 2) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = AppTheme.secondaryColor)
                ) {
                    // The button label comes from the shared ButtonContent slot rather than inline
                    // text.
                    ButtonContent.START_NEW_DIALOG_BUTTON()
                }
            }
        }
    }
}
