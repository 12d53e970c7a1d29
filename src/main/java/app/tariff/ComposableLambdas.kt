/*
 * Holds fixed composable lambdas that callers pass as slot content: field labels, placeholders and
 * hints, an empty-chat view, and RowScope lambdas that hand button captions off to ButtonContent.
 * Each val is built once, when the object is first used, so every caller gets the same lambda
 * instance across recompositions. Colours in the empty-chat view come from AppTheme, so changing
 * the theme restyles it without touching this object.
 */
package app.tariff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared composable lambdas: field labels, hints and the empty chat view.
 */
internal object ComposableLambdas {
    val pseudonym: @Composable () -> Unit = { Text(text = "Псевдоним") }

    val searchHint: @Composable () -> Unit = { Text("Используется для поиска в поддержке") }

    /**
     * Empty-chat view: a column that fills the width, has 20 dp side and 28 dp vertical padding,
     * and centres its children horizontally.
     */
    val contentScreen: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(1f).padding(horizontal = 20.dp, vertical = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A 54 dp circle badge. The clip comes before the background so that the 14%-alpha
            // tint is painted only inside CircleShape. Swapping the two steps would draw a square
            // tint.
            Box(
                modifier = Modifier
                    .size(54.dp)
                    .clip(CircleShape)
                    .background(AppTheme.secondaryColor.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = "?", color = AppTheme.secondaryColor, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
            // Puts a 12 dp gap between the badge and the heading.
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = "Сообщений пока нет", color = AppTheme.primaryColor, fontWeight = FontWeight.SemiBold)
            // The Text has no width modifier, so TextAlign.Center only centres its wrapped lines
            // within the text's own bounds. The Column centres the block itself.
            Text(
                text = "Создайте диалог — вся переписка сохранится в приложении.",
                color = AppTheme.mutedColor,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
            )
        }
    }

    /**
     * Draws nothing. It can fill a slot that needs a lambda but should show no content.
     */
    val emptyPreview: @Composable () -> Unit = { }

    val deviceLimit: @Composable () -> Unit = {
        Text(text = "Лимит: два устройства")
    }

    val deleteAccountPrompt: @Composable () -> Unit = {
        Text(text = "Удалить аккаунт?")
    }

    val phoneLabel: @Composable () -> Unit = { Text("Номер телефона") }

    val confirmation: @Composable () -> Unit = { Text(text = "Подтверждение") }

    val accountNumber: @Composable () -> Unit = { Text("Номер аккаунта") }

    /**
     * This shows the same text as phoneHint, so changing the sample number means editing both.
     */
    val phoneExample: @Composable () -> Unit = { Text("+7 900 000-00-00") }

    val lastDigits: @Composable () -> Unit = { Text("Последние 4 цифры номера") }

    val topic: @Composable () -> Unit = { Text("Тема") }

    val message: @Composable () -> Unit = { Text("Сообщение") }

    val messagePlaceholder: @Composable () -> Unit = { Text("Сообщение...") }

    val phoneHint: @Composable () -> Unit = { Text("+7 900 000-00-00") }

    /**
     * This shows the same text as lastDigits, so keep the two in step when editing either.
     */
    val lastDigitsHint: @Composable () -> Unit =
        { Text("Последние 4 цифры номера") }

    // The sign-in card's button texts.
    val phoneButtonText: @Composable RowScope.() -> Unit = { ButtonContent.LOGIN_BY_PHONE_BUTTON() }
    /**
     * Like phoneButtonText, these wrap a ButtonContent call in a RowScope receiver so they match a
     * button's content parameter type.
     */
    val confirmButtonText: @Composable RowScope.() -> Unit = { ButtonContent.CONFIRM_LOGIN_BUTTON() }
    val cancelButtonText: @Composable RowScope.() -> Unit = { ButtonContent.CHANGE_NUMBER_BUTTON() }
    val googleButtonText: @Composable RowScope.() -> Unit = { ButtonContent.CONTINUE_WITH_GOOGLE_BUTTON() }
}
