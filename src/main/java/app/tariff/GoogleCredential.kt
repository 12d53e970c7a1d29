/*
 * An authentication credential that pairs a Google ID token with its nonce.
 */
package app.tariff

data class GoogleCredential(
    val idToken: String,
    val nonce: String
) : AuthCredential {

    /**
     * Replaces the data-class default and prints both fields under a Google label.
     */
    override fun toString(): String = "Google(idToken=$idToken, nonce=$nonce)"
}
