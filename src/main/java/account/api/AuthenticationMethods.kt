/*
 * Sign-in methods the server enables and the current legal document version.
 */
package account.api

data class AuthenticationMethods(
    val google: Boolean,
    val phone: Boolean,
    val legalDocumentVersion: String,
)
