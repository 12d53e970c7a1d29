/*
 * Turns tariff data into Russian display strings for prices, decimals, device limits and
 * durations, and picks the one-month plan nearest 30 days. Number formatting shares the symbols
 * instance. Duration labels go through pluralForm, and duration and plan selection both count
 * months with toMonths.
 */
package app.tariff

import account.api.TariffPlan
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.roundToInt

object TariffFormat {

    val symbols = DecimalFormatSymbols(Locale("ru", "RU")).apply {
        groupingSeparator = '\u00a0'
        decimalSeparator = ','
    }

    /** Price in kopecks -> "449,50 ₽" (no decimals for whole-ruble prices). */
    fun formatPrice(kopecks: Int): String {
        // 44950 takes "#,##0.00" and gives "449,50 ₽". 150000 takes "#,##0" and gives "1 500 ₽".
        val pattern = if (kopecks % 100 == 0) "#,##0" else "#,##0.00"
        val value = BigDecimal(kopecks).movePointLeft(2)
        return DecimalFormat(pattern, symbols).format(value) + "\u00a0₽"
    }

    /** 1.5 -> "1,5", whole -> "5". */
    fun formatDecimal(value: BigDecimal): String =
        DecimalFormat("#,##0.#", symbols).format(value)

    /** 1 -> "до 1 устройства", 2 -> "до 2 устройств". */
    fun formatDeviceCount(count: Int): String {
        val word = if (count % 10 == 1 && count % 100 != 11) "устройства" else "устройств"
        return "до $count $word"
    }

    /**
     * Among plans of at least 28 days whose rounded month count is one,
     * the plan closest to 30 days; null when there is none.
     */
    fun pickClosestOffer(plans: List<TariffPlan>): TariffPlan? {
        // Together the filters keep 672 to 1094 hours. On equal distance, minByOrNull keeps the
        // earlier plan.
        return plans
            .filter { it.durationHours >= 28 * 24 && toMonths(it.durationHours) == 1 }
            .minByOrNull { kotlin.math.abs(it.durationHours - 30 * 24) }
    }

    /**
     * Uses a 30.4-day month: 720 hours gives 0.99, so 1, and 2160 hours gives 2.96, so 3.
     */
    fun toMonths(hours: Int): Int = ((hours / 24.0 / 30.4)).roundToInt()

    /** 2 -> "2 часа", 24 -> "1 день", 168 -> "7 дней", 720 -> "1 месяц", 2160 -> "3 месяца". */
    fun formatDuration(hours: Int): String = when {
        hours < 24 -> "$hours ${pluralForm(hours, "час", "часа", "часов")}"
        (hours / 24.0).roundToInt() >= 28 -> {
            // Reached from 660 hours, since 27.5 days rounds up to 28, so 660 reads "1 месяц".
            val months = toMonths(hours)
            "$months ${pluralForm(months, "месяц", "месяца", "месяцев")}"
        }
        else -> {
            val days = (hours / 24.0).roundToInt()
            "$days ${pluralForm(days, "день", "дня", "дней")}"
        }
    }

    fun pluralForm(n: Int, one: String, few: String, many: String): String {
        val mod10 = n % 10
        val mod100 = n % 100
        return when {
            // Checked before mod10, so 11 gives "часов" while 21 gives "час".
            mod100 in 11..14 -> many
            mod10 == 1 -> one
            mod10 in 2..4 -> few
            else -> many
        }
    }
}
