/*
 * Pairs a sign-in nonce value with the time it expires.
 */
package account.api

data class GoogleNonce(
    val value: String,
    val expiresAt: String,
)
