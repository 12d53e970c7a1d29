/*
 * Describes a pending phone sign-in step with masked number, instruction and timing limits.
 */
package account.api

data class PhoneAuthChallenge(
    val id: String,
    val maskedPhone: String,
    val instruction: String,
    val expiresAt: String,
    val retryAfter: String,
)
