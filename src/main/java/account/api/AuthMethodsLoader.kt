/*
 * Fetches the sign-in methods the server offers, with no access key; absent fields default to
 * Google on, phone off and a fixed legal document version.
 */
package account.api

internal object AuthMethodsLoader {
    fun load(): AuthenticationMethods {
        val value = ApiClient.requestObject("/api/v3/account/auth-methods", "GET", null, null)
        return AuthenticationMethods(
            google = value.optBoolean("google", true),
            phone = value.optBoolean("phone", false),
            legalDocumentVersion = value.optString("legalDocumentVersion", "2026-09-20"),
        )
    }
}
