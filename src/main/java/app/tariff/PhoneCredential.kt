/*
 * An authentication credential that pairs a phone challenge id with its entered code.
 */
package app.tariff

data class PhoneCredential(
    val challengeId: String,
    val code: String
) : AuthCredential {

    /**
     * Replaces the data-class default and prints both fields under a Phone label.
     */
    override fun toString(): String = "Phone(challengeId=$challengeId, code=$code)"
}
