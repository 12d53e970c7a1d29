// Stand-in for Google's ID tokens: the sign-in stand-in (GoogleSignInStub) issues them and the
// account-service stand-in (AccountService) verifies them. A token is a JWT signed with HS256 under a key
// both stand-ins share; it carries the audience (server client id), the nonce and the e-mail.
package stubs

import org.json.JSONObject
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object IdTokens {
    private val key = SecretKeySpec("stand-in google id token key".toByteArray(), "HmacSHA256")

    private fun b64(bytes: ByteArray) = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun sign(text: String): String = b64(Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(text.toByteArray()))

    fun issue(audience: String, nonce: String?, email: String, name: String): String {
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject().put("iss", "https://accounts.google.com").put("aud", audience).put("azp", audience)
            .put("sub", sign(email).take(21)).put("email", email).put("email_verified", true).put("name", name)
            .put("iat", now).put("exp", now + 3600)
        if (nonce != null) claims.put("nonce", nonce)
        val body = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64(claims.toString().toByteArray())
        return body + "." + sign(body)
    }

    /** The claims of a token whose signature, issuer and expiry hold; null otherwise. */
    fun verify(token: String): JSONObject? {
        val parts = token.split('.')
        if (parts.size != 3 || sign(parts[0] + "." + parts[1]) != parts[2]) return null
        val claims = runCatching { JSONObject(String(java.util.Base64.getUrlDecoder().decode(parts[1]))) }.getOrNull() ?: return null
        if (claims.optString("iss") != "https://accounts.google.com") return null
        if (claims.optLong("exp") < System.currentTimeMillis() / 1000) return null
        return claims
    }
}
