/*
 * Wraps an HTTPS JSON service and turns its responses into account, payment, device and
 * support-ticket objects. Every request goes through sendRequest. It reads at most 512 KiB of the
 * body and sends any non-2xx status to throwForHttpError, which raises DeviceLimitException or
 * ApiException. requestObject and requestObjectList parse the text, and the parse functions
 * validate fields through the JSONObject helpers at the bottom. Those helpers throw IOException on
 * missing, blank or negative values.
 */
package account.api

import android.os.Build
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.time.OffsetDateTime
import java.util.regex.Pattern
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object ApiClient {
    @JvmField
    val hex32Pattern = Regex("^[a-f0-9]{32}$")

    /**
     * Moves a blocking GET onto the IO dispatcher so coroutine callers do not block their own
     * thread.
     */
    suspend fun runOnIo(path: String): JSONObject = withContext(Dispatchers.IO) { requestObject(path, "GET") }

    /**
     * Blank parts are dropped before joining: manufacturer "Acme" and blank model give "Acme", not
     * "Acme ". The result is capped at 100 characters, and the fixed fallback is used only when
     * both parts are blank.
     */
    @JvmStatic
    fun deviceName(): String =
        listOf(Build.MANUFACTURER.trim(), Build.MODEL.trim())
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .take(100)
            .ifBlank { "Android-устройство" }

    /**
     * Builds a new consent body on each call, with both flags true and a fixed document version
     * string.
     */
    @JvmStatic
    fun buildConsentJson(): JSONObject =
        JSONObject()
            .put("personalData", true)
            .put("terms", true)
            .put("documentVersion", "2026-09-20")

    @JvmStatic
    fun parsePayment(json: JSONObject): PaymentCheckout {
        // A missing field reads as -1, so the check below rejects absent, zero and negative values
        // alike.
        val amount = json.optInt("amountKopecks", -1)
        val days = json.optInt("subscriptionDays", -1)
        if (amount <= 0 || days <= 0) throw IOException("Сервис вернул некорректный платёж")
        // The first non-blank URL wins, in the order Android, generic, desktop.
        val rawCheckoutUrl =
            json.optNonBlankString("checkoutUrlAndroid")
                ?: json.optNonBlankString("checkoutUrl")
                ?: json.optNonBlankString("checkoutUrlDesktop")
        val paymentId = json.requireString("id")
        // A mismatch throws IllegalArgumentException, unlike the IOException thrown for bad
        // amounts or days.
        require(hex32Pattern.matches(paymentId))
        return PaymentCheckout(
            id = paymentId,
            status = json.requireString("status"),
            amountKopecks = amount,
            subscriptionDays = days,
            checkoutUrl = rawCheckoutUrl?.takeIf { it.startsWith("https://") },
            completedAt = json.optNonBlankString("completedAt"),
            expiresAt = json.optNonBlankString("expiresAt")
        )
    }

    @JvmStatic
    fun requestObject(path: String, method: String, body: JSONObject? = null, token: String? = null): JSONObject {
        val text = sendRequest(path, method, body, token)
        // An empty 2xx body yields an empty object rather than a JSON parse error.
        return if (text.isBlank()) JSONObject() else JSONObject(text)
    }

    @JvmStatic
    fun requestObjectList(path: String, token: String?): List<JSONObject> {
        val text = sendRequest(path, "GET", null, token)
        // A blank body gives an empty list; otherwise the text must be a JSON array whose elements
        // are all objects.
        if (text.isBlank()) return emptyList()
        val array = JSONArray(text)
        return List(array.length()) { index -> array.getJSONObject(index) }
    }

    /**
     * The body is parsed only on a best-effort basis, so json is null for non-JSON error pages and
     * only the status-based message remains.
     */
    fun throwForHttpError(status: Int, text: String): Nothing {
        val json = runCatching { JSONObject(text) }.getOrNull()
        // A 409 is treated as a device limit only with code "device_limit"; any other 409 falls
        // through to the generic message table.
        if (status == 409 && json != null && json.optString("code") == "device_limit") {
            val rawDevices = json.optJSONArray("devices") ?: JSONArray()
            val devices = List(rawDevices.length()) { index ->
                parseDeviceInfo(rawDevices.getJSONObject(index))
            }
            throw DeviceLimitException(ArrayList(devices))
        }
        // A non-blank "detail" from the server takes precedence over the fixed per-status text.
        val message = json?.optString("detail")?.takeIf { it.isNotBlank() } ?: when (status) {
            401 -> "Не удалось подтвердить данные входа"
            403 -> "Доступ к аккаунту запрещён"
            409 -> "Такой псевдоним уже занят"
            429 -> "Слишком много попыток. Повторите позже"
            else -> "Сервис временно недоступен (HTTP $status)"
        }
        throw ApiException(message)
    }

    fun sendRequest(path: String, method: String, body: JSONObject? = null, token: String? = null): String {
        val connection = (URL("https://api.quietnode.example$path").openConnection() as HttpsURLConnection).apply {
            requestMethod = method
            // Redirects are not followed, so a 3xx response goes to throwForHttpError like any
            // other non-2xx status.
            instanceFollowRedirects = false
            useCaches = false
            connectTimeout = 7_000
            readTimeout = 35_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "QuietNode-Android/31.0.13")
            // The token is attached only when given; callers pass null for unauthenticated calls.
            if (token != null) setRequestProperty("Authorization", "Bearer $token")
        }
        val bytes = body?.toString()?.toByteArray(StandardCharsets.UTF_8)
        try {
            if (bytes != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // A fixed-length mode sends the exact UTF-8 byte count as Content-Length instead
                // of buffering or chunking the body.
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
            }
            val responseCode = connection.responseCode
            val responseStream = if (responseCode in 200..299) {
                connection.inputStream
            } else {
                // On errors the body comes from errorStream, which can be null; the elvis below
                // then yields "".
                connection.errorStream
            }
            val text = responseStream?.use { input ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(4 * 1024)
                var count = 0
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    count += read
                    // The count is checked before writing, so the buffer never holds more than 512
                    // * 1024 = 524,288 bytes. A body of 524,289 bytes fails on the read that
                    // crosses the limit.
                    if (count > 512 * 1024) throw IOException("Ответ сервиса слишком большой")
                    output.write(buffer, 0, read)
                }
                output.toString(StandardCharsets.UTF_8.name())
            } ?: ""
            // The body is read first so the error path can use the server's JSON details.
            if (responseCode !in 200..299) throwForHttpError(responseCode, text)
            return text
        } finally {
            // Runs on success and on failure, clearing the request bytes and releasing the
            // connection.
            bytes?.fill(0)
            connection.disconnect()
        }
    }

    @JvmStatic
    fun parseAccount(json: JSONObject): AccountSession {
        // requireString and requireLong throw on absent values, while optString fields fall back
        // to "" and authenticationMethod falls back to "google". A planCode that fails the pattern
        // becomes null instead of failing the parse.
        val parsed = AccountSession(
            accountId = json.requireString("accountId"),
            nickname = json.requireString("nickname"),
            email = json.optString("email"),
            phoneMasked = json.optString("phoneMasked"),
            authenticationMethod = json.optString("authenticationMethod", "google"),
            deviceId = json.requireString("deviceId"),
            deviceToken = json.requireString("deviceToken"),
            clientAccessKey = json.requireString("clientAccessKey").lowercase(),
            entitlementTier = json.requireString("entitlementTier"),
            premiumUntil = json.optDateTime("premiumUntil"),
            premiumLifetime = json.optBoolean("premiumLifetime"),
            freeQuotaBytes = json.requireLong("freeQuotaBytes"),
            freeUsedBytes = json.requireLong("freeUsedBytes"),
            freeRemainingBytes = json.requireLong("freeRemainingBytes"),
            deviceLimit = json.optInt("deviceLimit", 0),
            planCode = json.optNonBlankString("planCode")?.takeIf { Pattern.compile("[a-z0-9-]{1,40}").matcher(it).matches() },
            quotaResetsAt = json.requireString("quotaResetsAt").also { OffsetDateTime.parse(it) }
        )
        // This post-check throws IllegalArgumentException when the token lacks the prefix or the
        // lowercased key is not 64 characters long.
        require(parsed.deviceToken.startsWith("vm_device_") && parsed.clientAccessKey.length == 64)
        return parsed
    }

    /**
     * Uses the same field rules as parseAccount but carries no device token or access key, adds
     * "enabled", and has no prefix or length check.
     */
    @JvmStatic
    fun parseAccountSettings(json: JSONObject): AccountStatus =
        AccountStatus(
            accountId = json.requireString("accountId"),
            nickname = json.requireString("nickname"),
            email = json.optString("email"),
            phoneMasked = json.optString("phoneMasked"),
            authenticationMethod = json.optString("authenticationMethod", "google"),
            deviceId = json.requireString("deviceId"),
            entitlementTier = json.requireString("entitlementTier"),
            premiumUntil = json.optDateTime("premiumUntil"),
            premiumLifetime = json.optBoolean("premiumLifetime"),
            enabled = json.optBoolean("enabled"),
            freeQuotaBytes = json.requireLong("freeQuotaBytes"),
            freeUsedBytes = json.requireLong("freeUsedBytes"),
            freeRemainingBytes = json.requireLong("freeRemainingBytes"),
            quotaResetsAt = json.requireString("quotaResetsAt").also { OffsetDateTime.parse(it) },
            deviceLimit = json.optInt("deviceLimit", 0),
            planCode = json.optNonBlankString("planCode")
                ?.takeIf { Pattern.compile("[a-z0-9-]{1,40}").matcher(it).matches() }
        )

    /**
     * createdAt must only be non-blank, whereas quotaResetsAt must also parse as an offset
     * date-time.
     */
    @JvmStatic
    fun parseDeviceInfo(json: JSONObject): AccountDevice =
        AccountDevice(
            id = json.requireString("id"),
            name = json.requireString("name"),
            platform = json.optString("platform", "android"),
            isCurrent = json.optBoolean("current"),
            createdAt = json.requireString("createdAt"),
            lastSeenAt = json.optDateTime("lastSeenAt"),
            freeUsedBytes = json.requireLong("freeUsedBytes"),
            freeRemainingBytes = json.requireLong("freeRemainingBytes"),
            quotaResetsAt = json.requireString("quotaResetsAt").also { OffsetDateTime.parse(it) }
        )

    @JvmStatic
    fun parseSupportTicket(json: JSONObject): SupportTicket {
        val messagesJson = json.optJSONArray("messages") ?: JSONArray()
        // A missing messages array gives an empty list, and a missing message id defaults to 0.
        val messages = List(messagesJson.length()) { index ->
            val item = messagesJson.getJSONObject(index)
            SupportMessage(
                id = item.optLong("id"),
                author = item.requireString("author"),
                message = item.requireString("message"),
                createdAt = item.requireString("createdAt")
            )
        }
        return SupportTicket(
            id = json.requireString("id"),
            subject = json.requireString("subject"),
            status = json.requireString("status"),
            createdAt = json.requireString("createdAt"),
            updatedAt = json.requireString("updatedAt"),
            unreadByUser = json.optInt("unreadByUser"),
            messages = messages
        )
    }

    /** The Java SupportTicket constructor, with parameter names for the call above. */
    private fun SupportTicket(id: String, subject: String, status: String, createdAt: String, updatedAt: String, unreadByUser: Int, messages: List<SupportMessage>) =
        account.api.SupportTicket(id, subject, status, createdAt, updatedAt, unreadByUser, messages)

    /**
     * An absent or JSON-null field gives null, but a present value that is not an offset date-time
     * makes OffsetDateTime.parse throw.
     */
    fun JSONObject.optDateTime(name: String): String? {
        if (!has(name) || isNull(name)) return null
        // Parsed only to validate the format; the original text is returned.
        return getString(name).also { OffsetDateTime.parse(it) }
    }

    /**
     * optString returns "" for absent fields, so has/isNull/isNotBlank together map absent, null
     * and whitespace-only values to null.
     */
    fun JSONObject.optNonBlankString(name: String): String? =
        optString(name).takeIf { has(name) && !isNull(name) && it.isNotBlank() }

    fun JSONObject.requireLong(name: String): Long {
        if (!has(name) || isNull(name)) throw IOException("Сервис не вернул поле $name")
        val value = getLong(name)
        // Negative values are rejected, so zero is the smallest accepted quota or byte count.
        if (value < 0) throw IOException("Сервис вернул некорректное поле $name")
        return value
    }

    /**
     * An absent field makes getString throw JSONException, while a present blank value throws
     * IOException.
     */
    @JvmStatic
    fun JSONObject.requireString(name: String): String =
        getString(name).takeIf { it.isNotBlank() } ?: throw IOException("Сервис вернул пустое поле $name")
}
