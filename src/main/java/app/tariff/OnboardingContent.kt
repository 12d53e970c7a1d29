/*
 * Renders the background-operation onboarding cards. Variant 0 is the battery card, variant 1 is
 * the persistent connection card, and any other value composes both cards, each inside a section
 * card, followed by a continue button. Each button's click handler is cached in the composition
 * slot and rebuilt only when the view model changes, so recompositions reuse the same instance.
 * The continue button dismisses background onboarding through the view model, while the card
 * buttons pass the view model and a numeric action id to NavigateActionLambda.
 */
package app.tariff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.reflect.KFunction

class OnboardingContent(
    val viewModel: AccountViewModel,
    val variant: Int
) {
    /**
     * As an operator, the instance is called like a composable function: OnboardingContent(...)().
     */
    @Composable
    operator fun invoke() {
        // Any value other than 0 or 1, for example 2, takes this combined layout. It builds nested
        // instances with variants 0 and 1, so each card reuses the single-card branches below.
        if (variant != 0 && variant != 1) {
            AppTheme.SectionCard(Modifier.fillMaxWidth(1f), content = { OnboardingContent(viewModel, 0)() })
            Spacer(Modifier.height(12.dp))
            AppTheme.SectionCard(Modifier.fillMaxWidth(1f), content = { OnboardingContent(viewModel, 1)() })
            Spacer(Modifier.height(14.dp))
            val viewModel = viewModel
            // The callback is rebuilt only when the view model changes. Otherwise the previously
            // stored reference is reused.
            val composer = currentComposer
            // changed(viewModel) compares the argument with the view model recorded at this
            // position in the previous composition. It returns true on the first pass or when a
            // different instance is passed.
            val changedC = composer.changed(viewModel)
            var value = composer.rememberedValue()
            if (changedC || value == Composer.Empty) {
                value = viewModel::dismissBackgroundOnboarding
                composer.updateRememberedValue(value)
            }
            // The stored value is the bound reference viewModel::dismissBackgroundOnboarding, so
            // the later cast to a no-argument function holds.
            val function = value as KFunction<*>
            TextButton(
                function as () -> Unit,
                Modifier.fillMaxWidth(1f),
                content = { ButtonContent.CONTINUE_BUTTON() },
            )
            // Returning here keeps the combined layout from falling through into the single-card
            // branches.
            return Unit
        }
        if (variant == 0) {
            val viewModel = viewModel
            Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                Text("Не ограничивать батарею", color = AppTheme.primaryColor, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text("Разрешите фоновую работу и автозапуск. На некоторых устройствах этот параметр находится в фирменном меню производителя.", color = AppTheme.mutedColor, fontSize = 12.sp)

                val composer = currentComposer
                val changedA = composer.changed(viewModel)
                var value = composer.rememberedValue()
                // Composer.Empty marks a slot that has never been written, so the first
                // composition always stores the lambda even when the view model reports as
                // unchanged.
                if (changedA || value == Composer.Empty) {
                    value = NavigateActionLambda(viewModel, 19)
                    composer.updateRememberedValue(value)
                }
                // The cast relies on NavigateActionLambda being a no-argument function, as stored
                // just above.
                val function = value as () -> Unit
                OutlinedButton(
                    function,
                    Modifier.fillMaxWidth(1f),
                    content = { ButtonContent.OPEN_BATTERY_SETTINGS_BUTTON() },
                )
            }
        } else {
            // This matches the variant 0 branch except for the texts, the action id 20 and the
            // button content.
            val viewModel = viewModel
            Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                Text("Постоянное соединение", color = AppTheme.primaryColor, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text("Android может автоматически восстановить соединение после перезапуска устройства.", color = AppTheme.mutedColor, fontSize = 12.sp)

                val composer = currentComposer
                val changedA = composer.changed(viewModel)
                var value = composer.rememberedValue()
                if (changedA || value == Composer.Empty) {
                    value = NavigateActionLambda(viewModel, 20)
                    composer.updateRememberedValue(value)
                }
                val function = value as () -> Unit
                OutlinedButton(
                    function,
                    Modifier.fillMaxWidth(1f),
                    content = { ButtonContent.OPEN_CONNECTION_SETTINGS_BUTTON() },
                )
            }
        }
    }
}
