/*
 * Holds one device row for an account, with its free-usage byte counters and quota reset time.
 */
package account.api

data class AccountDevice(
    val id: String,
    val name: String,
    val platform: String,
    val isCurrent: Boolean,
    val createdAt: String,
    val lastSeenAt: String?,
    val freeUsedBytes: Long,
    val freeRemainingBytes: Long,
    val quotaResetsAt: String,
)
