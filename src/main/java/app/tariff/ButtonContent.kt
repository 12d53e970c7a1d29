/*
 * Renders the visible content of buttons and list items in Compose: each ButtonContent holds one
 * integer index, and calling the instance inside a composition runs a when over that index to emit
 * one or more Text elements with a fixed colour, size and weight. The companion exposes 28 named
 * instances, numbered 0 to 27, so callers choose a label by constant rather than by number. An
 * instance keeps no mutable state, so the shared constants can be reused on any screen. Like any
 * @Composable, invoke can only be called while a composition is running.
 */
package app.tariff

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.vpn.ui.VpnUiHelper

/**
 * The index is read only by the when in invoke and cannot change after construction. This is not a
 * data class, so two instances built with the same index render the same content but are unequal
 * under ==.
 */
class ButtonContent(@JvmField val index: Int) {

    /**
     * As an operator, each label is called like a composable function: ButtonContent.SAVE_BUTTON().
     */
    @Composable
    operator fun invoke() {
        // Every branch emits into the same composer passed in. Branch 11 delegates to
        // VpnUiHelper.EmptySupportLabel. Index 27, and any index without its own branch,
        // falls to else and shows the repeat label.
        when(index) {

            // POLICY_BUTTON
            0 -> {
                // Branches that omit fontSize let Material3 Text take its size from the
                // surrounding text style. This label and CONDITIONS_BUTTON at 9 are fixed at
                // 11.sp, so they stay smaller than labels left at the default size.
                Text("Политика", color = AppTheme.secondaryColor, fontSize = 11.sp)
            }

            // CANCEL_PAYMENT_BUTTON
            26 -> {
                // Branches 26, 15 and 14 show the same word, and only 26 tints it with
                // AppTheme.mutedColor. Changing the cancel wording means editing each of the three
                // branches separately.
                Text("Отмена", color = AppTheme.mutedColor)
            }

            // OPEN_PAYMENT_BUTTON
            25 -> {
                Text("Открыть оплату", color = AppTheme.secondaryColor)
            }

            // DEVICES_BUTTON
            24 -> {
                Text("Устройства ›", color = AppTheme.secondaryColor, fontSize = 12.sp)
            }

            // PAYMENT_TERMS_ITEM
            23 -> {
                Text("Условия оплаты и возврата", color = AppTheme.secondaryColor, fontSize = 12.sp)
            }

            // CONTINUE_WITH_GOOGLE_BUTTON
            22 -> {
                // This branch emits three children with no layout wrapped around them: a bold
                // letter, a 10 dp Spacer and the caption. The Spacer makes a horizontal gap only
                // when the caller places this content in a row-like parent, such as a Material3
                // Button content slot. In a Column, its width adds no spacing between the texts.
                val logoWeight = FontWeight.ExtraBold
                Text("G", fontSize = 18.sp, fontWeight = logoWeight)
                Spacer(
                    Modifier.width(10.dp)
                )
                Text("Продолжить с Google", fontWeight = FontWeight.Bold)
            }

            // CHANGE_NUMBER_BUTTON
            21 -> {
                Text("Изменить номер", color = AppTheme.secondaryColor)
            }

            // CONFIRM_LOGIN_BUTTON
            20 -> {
                Text("Подтвердить вход")
            }

            // LOGIN_BY_PHONE_BUTTON
            19 -> {
                Text("Войти по номеру телефона", fontWeight = FontWeight.Bold)
            }

            // SEND_BUTTON
            18 -> {
                // This colour is a literal rather than an AppTheme value, so changes to
                // the theme do not reach this label.
                Text("Отправить", color = Color(0xFF071016))
            }

            // BACK_BUTTON_ALT
            17 -> {
                // This label has the same text and colour as branch 12 but is fixed at 13.sp.
                // Styling changes made to one back label do not reach the other.
                Text("‹ Назад", color = AppTheme.secondaryColor, fontSize = 13.sp)
            }

            // START_DIALOG_BUTTON
            16 -> {
                Text("Начать диалог")
            }

            // CANCEL_DIALOG_BUTTON
            15 -> {
                Text("Отмена")
            }

            // CANCEL_BUTTON
            14 -> {
                Text("Отмена")
            }

            // DELETE_BUTTON
            13 -> {
                // The destructive actions, here and at index 7, are the labels drawn in
                // AppTheme.errorColor.
                Text("Удалить", color = AppTheme.errorColor)
            }

            // BACK_BUTTON
            12 -> {
                Text("‹ Назад", color = AppTheme.secondaryColor)
            }

            // DIALOGS_ITEM
            11 -> VpnUiHelper.EmptySupportLabel()

            // START_NEW_DIALOG_BUTTON
            10 -> {
                Text("Начать новый диалог")
            }

            // CONDITIONS_BUTTON
            9 -> {
                Text("Условия", color = AppTheme.secondaryColor, fontSize = 11.sp)
            }

            // SUPPORT_DIALOGS_ITEM
            8 -> {
                // This is a descriptive sentence rather than a caption. No maxLines is set, so
                // Text wraps it onto several lines when the available width is narrow.
                Text("Диалоги с командой поддержки. Ответы появляются здесь автоматически.", color = AppTheme.mutedColor, fontSize = 13.sp)
            }

            // DELETE_ACCOUNT_BUTTON
            7 -> {
                Text("Удалить аккаунт", color = AppTheme.errorColor)
            }

            // EXIT_ACCOUNT_BUTTON
            6 -> {
                Text("Выйти из аккаунта")
            }

            // SHOW_STEP_INSTRUCTION_BUTTON
            5 -> {
                Text("Показать пошаговую инструкцию", color = AppTheme.secondaryColor)
            }

            // OPEN_CONNECTION_SETTINGS_BUTTON
            4 -> {
                Text("Открыть настройки соединения")
            }

            // OPEN_BATTERY_SETTINGS_BUTTON
            3 -> {
                Text("Открыть настройки батареи")
            }

            // SAVE_BUTTON
            2 -> {
                Text("Сохранить")
            }

            // CONTINUE_BUTTON
            1 -> {
                Text("Продолжить", fontWeight = FontWeight.Bold)
            }

            // REPEAT_BUTTON
            else -> {
                Text("Повторить", color = AppTheme.secondaryColor)
            }
        }
    }

    /**
     * Each constant is created once, when the companion is initialised. Each index follows the
     * declaration order, running from 0 to 27.
     */
    companion object {
        @JvmField
        val POLICY_BUTTON: ButtonContent = ButtonContent(0)
        @JvmField
        val CONTINUE_BUTTON: ButtonContent = ButtonContent(1)
        @JvmField
        val SAVE_BUTTON: ButtonContent = ButtonContent(2)
        @JvmField
        val OPEN_BATTERY_SETTINGS_BUTTON: ButtonContent = ButtonContent(3)
        @JvmField
        val OPEN_CONNECTION_SETTINGS_BUTTON: ButtonContent = ButtonContent(4)
        @JvmField
        val SHOW_STEP_INSTRUCTION_BUTTON: ButtonContent = ButtonContent(5)
        @JvmField
        val EXIT_ACCOUNT_BUTTON: ButtonContent = ButtonContent(6)
        @JvmField
        val DELETE_ACCOUNT_BUTTON: ButtonContent = ButtonContent(7)
        @JvmField
        val SUPPORT_DIALOGS_ITEM: ButtonContent = ButtonContent(8)
        @JvmField
        val CONDITIONS_BUTTON: ButtonContent = ButtonContent(9)
        @JvmField
        val START_NEW_DIALOG_BUTTON: ButtonContent = ButtonContent(10)
        @JvmField
        val DIALOGS_ITEM: ButtonContent = ButtonContent(11)
        @JvmField
        val BACK_BUTTON: ButtonContent = ButtonContent(12)
        @JvmField
        val DELETE_BUTTON: ButtonContent = ButtonContent(13)
        @JvmField
        val CANCEL_BUTTON: ButtonContent = ButtonContent(14)
        @JvmField
        val CANCEL_DIALOG_BUTTON: ButtonContent = ButtonContent(15)
        @JvmField
        val START_DIALOG_BUTTON: ButtonContent = ButtonContent(16)
        @JvmField
        val BACK_BUTTON_ALT: ButtonContent = ButtonContent(17)
        @JvmField
        val SEND_BUTTON: ButtonContent = ButtonContent(18)
        @JvmField
        val LOGIN_BY_PHONE_BUTTON: ButtonContent = ButtonContent(19)
        @JvmField
        val CONFIRM_LOGIN_BUTTON: ButtonContent = ButtonContent(20)
        @JvmField
        val CHANGE_NUMBER_BUTTON: ButtonContent = ButtonContent(21)
        @JvmField
        val CONTINUE_WITH_GOOGLE_BUTTON: ButtonContent = ButtonContent(22)
        @JvmField
        val PAYMENT_TERMS_ITEM: ButtonContent = ButtonContent(23)
        @JvmField
        val DEVICES_BUTTON: ButtonContent = ButtonContent(24)
        @JvmField
        val OPEN_PAYMENT_BUTTON: ButtonContent = ButtonContent(25)
        @JvmField
        val CANCEL_PAYMENT_BUTTON: ButtonContent = ButtonContent(26)
        /**
         * To add a label, create a constant with an unused index and add a matching branch to
         * invoke. Without that branch, the new constant quietly shows the repeat label instead.
         */
        @JvmField
        val REPEAT_BUTTON: ButtonContent = ButtonContent(27)
    }
}
