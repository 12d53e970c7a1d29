/*
 * Server-reported account state shaped like AccountSession but without the device token or access
 * key, plus an enabled flag; AccountStore.updateAccountStatus merges it into the stored session.
 */
package account.api

data class AccountStatus(
    val accountId: String,
    val nickname: String,
    val email: String,
    val phoneMasked: String,
    val authenticationMethod: String,
    val deviceId: String,
    val entitlementTier: String,
    val premiumUntil: String?,
    val premiumLifetime: Boolean,
    val enabled: Boolean,
    val freeQuotaBytes: Long,
    val freeUsedBytes: Long,
    val freeRemainingBytes: Long,
    val quotaResetsAt: String,
    val deviceLimit: Int,
    val planCode: String?,
)
