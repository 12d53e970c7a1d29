/*
 * Describes one tariff: price in kopecks, duration in hours and device limit.
 */
package account.api

data class TariffPlan(
    val code: String,
    val priceKopecks: Int,
    val durationHours: Int,
    val deviceLimit: Int,
)
