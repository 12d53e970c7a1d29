/*
 * Describes one payment checkout: amount in kopecks, subscription days, and optional URL and
 * timestamps.
 */
package account.api

data class PaymentCheckout(
    val id: String,
    val status: String,
    val amountKopecks: Int,
    val subscriptionDays: Int,
    val checkoutUrl: String?,
    val completedAt: String?,
    val expiresAt: String?,
)
