/*
 * Immutable snapshot of a signed-in account that AccountStore saves and rebuilds: identity, device
 * credentials, entitlement, and free-quota counters in bytes, with dates kept as strings.
 */
package account.api

data class AccountSession(
    val accountId: String,
    val nickname: String,
    val email: String,
    val phoneMasked: String,
    val authenticationMethod: String,
    val deviceId: String,
    val deviceToken: String,
    val clientAccessKey: String,
    val entitlementTier: String,
    val premiumUntil: String?,
    val premiumLifetime: Boolean,
    val freeQuotaBytes: Long,
    val freeUsedBytes: Long,
    val freeRemainingBytes: Long,
    val quotaResetsAt: String,
    val deviceLimit: Int,
    val planCode: String?,
)
