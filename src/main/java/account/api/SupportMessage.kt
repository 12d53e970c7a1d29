/*
 * Holds one support chat message with its author and creation time.
 */
package account.api

data class SupportMessage(
    val id: Long,
    val author: String,
    val message: String,
    val createdAt: String,
)
