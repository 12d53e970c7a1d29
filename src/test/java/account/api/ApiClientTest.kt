/*
 * Tests ApiClient's JSON parsing and its mapping of HTTP errors, using hand-built bodies instead
 * of network responses. account and payment build valid bodies, and each test changes one field to
 * hit a rejection or a preference rule.
 */
package account.api

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import java.io.IOException

@RunWith(AndroidJUnit4::class)
class ApiClientTest {
    /**
     * 64 uppercase hex characters, which makes the lowercasing done by parseAccount visible.
     */
    private val key = "AB".repeat(32)

    /**
     * The defaults are valid; the token and key parameters let a test break just one of them.
     */
    private fun account(token: String = "vm_device_1", clientKey: String = key) = JSONObject()
        .put("accountId", "a1").put("nickname", "nick").put("deviceId", "d1")
        .put("deviceToken", token).put("clientAccessKey", clientKey).put("entitlementTier", "free")
        .put("freeQuotaBytes", 10).put("freeUsedBytes", 1).put("freeRemainingBytes", 9)
        .put("quotaResetsAt", "2026-01-01T00:00:00Z").put("deviceLimit", 3).put("planCode", "android-1m")

    /**
     * Each pair is added as an extra field, so a test chooses which checkout URLs are present.
     */
    private fun payment(vararg urls: Pair<String, String>) = JSONObject()
        .put("id", "0123456789abcdef0123456789abcdef").put("status", "pending")
        .put("amountKopecks", 19900).put("subscriptionDays", 30)
        .apply { urls.forEach { (name, url) -> put(name, url) } }

    @Test
    fun parseAccountLowercasesTheKeyAndRejectsBadTokenOrKey() {
        val session = ApiClient.parseAccount(account())
        assertEquals("ab".repeat(32), session.clientAccessKey)
        assertEquals(3, session.deviceLimit)
        assertEquals("android-1m", session.planCode)
        // A token without the vm_ prefix and a 62-character key are both rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { ApiClient.parseAccount(account(token = "device_1")) }
        assertThrows(IllegalArgumentException::class.java) { ApiClient.parseAccount(account(clientKey = "ab".repeat(31))) }
    }

    @Test
    fun deviceLimitConflictCarriesTheBoundDevices() {
        val device = JSONObject().put("id", "0123456789abcdef0123456789abcdef").put("name", "Pixel")
            .put("current", false).put("createdAt", "2026-01-01T00:00:00Z").put("freeUsedBytes", 5)
            .put("freeRemainingBytes", 6).put("quotaResetsAt", "2026-02-01T00:00:00Z")
        val body = JSONObject().put("code", "device_limit").put("devices", JSONArray().put(device)).toString()
        // A 409 with code device_limit becomes DeviceLimitException carrying the devices listed in
        // the body.
        val error = assertThrows(DeviceLimitException::class.java) { ApiClient.throwForHttpError(409, body) }
        assertEquals(listOf("Pixel"), error.devices.map { it.name })
    }

    @Test
    fun serverDetailWinsOverTheStatusText() {
        // A JSON detail field wins over any status text. A non-JSON 429 body and an empty 502 body
        // fall back to fixed texts chosen by status, and the 502 text includes the code.
        val detail = assertThrows(ApiException::class.java) {
            ApiClient.throwForHttpError(409, JSONObject().put("code", "other").put("detail", "Занято").toString())
        }
        assertEquals("Занято", detail.message)
        val plain = assertThrows(ApiException::class.java) { ApiClient.throwForHttpError(429, "<html>busy</html>") }
        assertEquals("Слишком много попыток. Повторите позже", plain.message)
        val other = assertThrows(ApiException::class.java) { ApiClient.throwForHttpError(502, "") }
        assertEquals("Сервис временно недоступен (HTTP 502)", other.message)
    }

    @Test
    fun paymentKeepsOnlyAnHttpsCheckoutUrlPreferringTheAndroidOne() {
        // An http URL is dropped, leaving checkoutUrl null. With both URLs on https, the Android
        // one wins, and an amount of zero makes parsing fail with IOException.
        assertNull(ApiClient.parsePayment(payment("checkoutUrlAndroid" to "http://pay.example/x")).checkoutUrl)
        val preferred = payment("checkoutUrlDesktop" to "https://pay.example/d", "checkoutUrlAndroid" to "https://pay.example/a")
        assertEquals("https://pay.example/a", ApiClient.parsePayment(preferred).checkoutUrl)
        assertThrows(IOException::class.java) { ApiClient.parsePayment(payment().put("amountKopecks", 0)) }
    }
}
