package app.tariff

import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.dp
import dialogs.DialogsContent
import font.FontWeight
import graphics.ColorUtils
import layout.VerticalSpacer
import runtime.Composer
import text.TextComposable
import ui.Modifier
import unit.NumberUtils

/**
 * One composable body shared by every label. The index picked at construction chooses which label
 * invoke emits. Each companion constant is a single shared instance.
 */
class ButtonContent(@JvmField val index: Int) : (Any?, Any?, Any?) -> Any? {

    /**
     * The receiver is never read. composerArg must be a Composer and changedArg a Number, or the
     * casts fail before anything is emitted.
     */
    override fun invoke(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?
    ): Any? {
        val composer = composerArg as Composer
        val changed = (changedArg as Number).toInt()
        // Nothing changed since the last composition: skip the content.
        if ((changed and 0x11) == 16 && composer.canSkip()) {
            composer.skipGroup()
            return Unit
        }
        // Every branch emits into the same composer passed in. Branch 11 delegates to
        // DialogsContent.item with a fixed 0. Index 27, and any index without its own branch,
        // falls to else and shows the repeat label.
        when(index) {

            // POLICY_BUTTON
            0 -> {
                // Differs from CONDITIONS_BUTTON (9) only in its text. Both use the primary colour
                // at 11 sp.
                TextComposable.Text(
                    "Политика", null, TextStyleDefaults.primaryColor, NumberUtils.sp(11), null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 3462, 0, 131058
                )
            }

            // CANCEL_PAYMENT_BUTTON
            26 -> {
                TextComposable.Text(
                    "Отмена", null, TextStyleDefaults.ErrorColor, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, composer, 390, 0, 131066
                )
            }

            // OPEN_PAYMENT_BUTTON
            25 -> {
                TextComposable.Text(
                    "Открыть оплату", null, TextStyleDefaults.primaryColor, 0L, null, null, null, 0L, null, null,
                    0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066
                )
            }

            // DEVICES_BUTTON
            24 -> {
                TextComposable.Text(
                    "Устройства ›", null, TextStyleDefaults.primaryColor, NumberUtils.sp(12), null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 3462, 0, 131058
                )
            }

            // PAYMENT_TERMS_ITEM
            23 -> {
                TextComposable.Text(
                    "Условия оплаты и возврата", null, TextStyleDefaults.primaryColor, NumberUtils.sp(12), null,
                    null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3462, 0, 131058
                )
            }

            // CONTINUE_WITH_GOOGLE_BUTTON
            22 -> {
                // The "G" mark gets its own heavier weight so it stands out from the bold label
                // beside it.
                val logoWeight = FontWeight.ExtraBold
                TextComposable.Text(
                    "G", null, 0L, NumberUtils.sp(18), null, logoWeight, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, null, composer, 199686, 0, 131030
                )
                // The three calls emit in this order, so the mark, a 10 dp gap and then the label
                // appear in that sequence. Reordering them moves the mark.
                VerticalSpacer(
                    composer,
                    Modifier.width(10.dp)
                )
                TextComposable.Text(
                    "Продолжить с Google", null, 0L, 0L, null, FontWeight.Bold, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, composer, 196614, 0, 131038
                )
            }

            // CHANGE_NUMBER_BUTTON
            21 -> {
                TextComposable.Text(
                    "Изменить номер", null, TextStyleDefaults.primaryColor, 0L, null, null, null, 0L, null, null,
                    0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066
                )
            }

            // CONFIRM_LOGIN_BUTTON
            20 -> {
                TextComposable.Text(
                    "Подтвердить вход", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            // LOGIN_BY_PHONE_BUTTON
            19 -> {
                TextComposable.Text(
                    "Войти по номеру телефона", null, 0L, 0L, null, FontWeight.Bold, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, composer, 196614, 0, 131038
                )
            }

            // SEND_BUTTON
            18 -> {
                // This colour is a literal rather than a TextStyleDefaults value, so changes to
                // the shared defaults do not reach this label.
                TextComposable.Text(
                    "Отправить", null, ColorUtils.fromLong(4278652950L), 0L, null, null, null, 0L, null, null, 0L,
                    0, false, 0, 0, null, null, composer, 390, 0, 131066
                )
            }

            // BACK_BUTTON_ALT
            17 -> {
                // Same text and colour as BACK_BUTTON (12). The only difference is the explicit 13
                // sp size, which is why it is kept as a separate index.
                TextComposable.Text(
                    "‹ Назад", null, TextStyleDefaults.primaryColor, NumberUtils.sp(13), null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, null, composer, 3462, 0, 131058
                )
            }

            // START_DIALOG_BUTTON
            16 -> {
                TextComposable.Text(
                    "Начать диалог", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            // CANCEL_DIALOG_BUTTON
            15 -> {
                // Identical to CANCEL_BUTTON (14) at present. The indices stay separate so either
                // label can change without affecting the other.
                TextComposable.Text(
                    "Отмена", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 131070
                )
            }

            // CANCEL_BUTTON
            14 -> {
                TextComposable.Text(
                    "Отмена", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 131070
                )
            }

            // DELETE_BUTTON
            13 -> {
                // "Отмена" appears under 14, 15 and 26. Only the payment variant (26) takes the
                // error colour.
                TextComposable.Text(
                    "Удалить", null, TextStyleDefaults.dangerColor, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, composer, 390, 0, 131066
                )
            }

            // BACK_BUTTON
            12 -> {
                TextComposable.Text(
                    "‹ Назад", null, TextStyleDefaults.primaryColor, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, composer, 390, 0, 131066
                )
            }

            // DIALOGS_ITEM
            11 -> DialogsContent.item(0, composer)

            // START_NEW_DIALOG_BUTTON
            10 -> {
                TextComposable.Text(
                    "Начать новый диалог", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, null, composer, 6, 0, 131070
                )
            }

            // CONDITIONS_BUTTON
            9 -> {
                TextComposable.Text(
                    "Условия", null, TextStyleDefaults.primaryColor, NumberUtils.sp(11), null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, null, composer, 3462, 0, 131058
                )
            }

            // SUPPORT_DIALOGS_ITEM
            8 -> {
                // Longer explanatory text rendered through the same Text call as the buttons, at
                // 13 sp.
                TextComposable.Text(
                    "Диалоги с командой поддержки. Ответы появляются здесь автоматически.", null,
                    TextStyleDefaults.ErrorColor, NumberUtils.sp(13), null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, composer, 3462, 0, 131058
                )
            }

            // DELETE_ACCOUNT_BUTTON
            7 -> {
                TextComposable.Text(
                    "Удалить аккаунт", null, TextStyleDefaults.dangerColor, 0L, null, null, null, 0L, null, null,
                    0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066
                )
            }

            // EXIT_ACCOUNT_BUTTON
            6 -> {
                TextComposable.Text(
                    "Выйти из аккаунта", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            // SHOW_STEP_INSTRUCTION_BUTTON
            5 -> {
                TextComposable.Text(
                    "Показать пошаговую инструкцию", null, TextStyleDefaults.primaryColor, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066
                )
            }

            // OPEN_CONNECTION_SETTINGS_BUTTON
            4 -> {
                TextComposable.Text(
                    "Открыть настройки соединения", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                    0, 0, null, null, composer, 6, 0, 131070
                )
            }

            // OPEN_BATTERY_SETTINGS_BUTTON
            3 -> {
                TextComposable.Text(
                    "Открыть настройки батареи", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                    0, null, null, composer, 6, 0, 131070
                )
            }

            // SAVE_BUTTON
            2 -> {
                TextComposable.Text(
                    "Сохранить", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 131070
                )
            }

            // CONTINUE_BUTTON
            1 -> {
                TextComposable.Text(
                    "Продолжить", null, 0L, 0L, null, FontWeight.Bold, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, null, composer, 196614, 0, 131038
                )
            }

            // REPEAT_BUTTON
            else -> {
                // Besides REPEAT_BUTTON (27), this branch also catches any unknown index, so a new
                // constant without its own branch silently shows "Повторить".
                TextComposable.Text(
                    "Повторить", null, TextStyleDefaults.primaryColor, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, composer, 390, 0, 131066
                )
            }
        }
        // Every path returns Unit, whether it rendered or skipped.
        return Unit
    }

    /**
     * Each constant's index must match a branch in invoke. Reusing an index duplicates that label,
     * and a new index needs a new branch.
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
         * Index 27 has no explicit branch and is rendered by else.
         */
        @JvmField
        val REPEAT_BUTTON: ButtonContent = ButtonContent(27)
    }
}
