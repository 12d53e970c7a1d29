/*
 * Persists the signed-in account on the device and reads it back. The device token, client access
 * key and installation secret go to an encrypted secret store, and every other session field goes
 * to private shared preferences. loadAccountSession rebuilds a session only when both halves pass
 * format checks. saveAccountSession writes both halves. updateAccountStatus loads, merges server
 * status and saves again, so it relies on a valid session already being stored.
 */
package account.api

import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Base64
import app.controlplane.EncryptedSecretStore
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom

internal object AccountStore {
    // The account secrets (device token, client access key, installation secret).
    val secretStore = EncryptedSecretStore(
        preferencesName = "calsatra_consumer_secrets",
        keyAlias = "calsatra_consumer_secrets_aes_v1",
    )

    /**
     * Returns the stored installation secret if it has at least 43 characters; otherwise it makes
     * and stores a new one. A failed read counts as a missing secret.
     */
    @JvmStatic
    fun getOrCreateInstallationSecret(context: Application): String {
        runCatching { secretStore.getSecret(context, "installation_secret") }
            .getOrNull()
            ?.takeIf { it.length >= 43 }
            ?.let { return it }
        // 32 random bytes encode to 43 URL-safe characters without padding or line breaks (256
        // bits / 6 bits per character, rounded up), which is exactly the minimum accepted above.
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        return try {
            Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        } finally {
            // The raw bytes are zeroed even if encoding throws; only after that is the encoded
            // string stored and returned.
            bytes.fill(0)
        }.also { secretStore.putSecret(context, "installation_secret", it) }
    }

    /**
     * Describes the device with a salted SHA-256 fingerprint of the Android ID, plus manufacturer,
     * model and OS version cut to 80, 120 and 80 characters.
     */
    @JvmStatic
    fun getDeviceInfo(context: Application): DeviceInfo {
        val androidId = runCatching {
            Settings.Secure.getString(context.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull()?.takeIf { it.isNotBlank() }
        // Hex-encoded SHA-256 of the Android ID; empty when no ID is available
        val fingerprint = androidId?.let {
            // The digest input is a fixed prefix, a NUL separator and the trimmed ID; each of the
            // 32 digest bytes becomes two lowercase hex digits, giving 64 characters.
            MessageDigest.getInstance("SHA-256")
                .digest("calsatra-hardware-v1".plus('\u0000').plus(it.trim()).toByteArray(StandardCharsets.UTF_8))
                .joinToString("") { byte -> "%02x".format(byte.toInt() and 0xff) }
        }.orEmpty()
        // The OS string is truncated after formatting, e.g. "Android 14 (API 34)".
        return DeviceInfo(
            fingerprint = fingerprint,
            brand = Build.MANUFACTURER.orEmpty().trim().take(80),
            model = Build.MODEL.orEmpty().trim().take(120),
            osVersion = "Android ${Build.VERSION.RELEASE.orEmpty()} (API ${Build.VERSION.SDK_INT})".take(80),
        )
    }

    /**
     * Any exception, or stored data that does not form a complete session, yields null instead of
     * throwing.
     */
    fun loadAccountSession(context: Application): AccountSession? = runCatching {
        val preferences = context.applicationContext.getSharedPreferences("calsatra_consumer_account", Context.MODE_PRIVATE)
        val token = secretStore.getSecret(context, "device_token").orEmpty()
        val accessKey = secretStore.getSecret(context, "client_access_key").orEmpty()
        val accountId = preferences.getString("account_id", null).orEmpty()
        val nickname = preferences.getString("nickname", null).orEmpty()
        val email = preferences.getString("email", null).orEmpty()
        val deviceId = preferences.getString("device_id", null).orEmpty()
        val phoneMasked = preferences.getString("phone_masked", "").orEmpty()
        // A missing method defaults to google; the check below accepts only google or phone.
        val method = preferences.getString("authentication_method", "google").orEmpty()
        // The token prefix and 64-character key rules match the require checks in
        // saveAccountSession, so a session this store wrote passes them.
        if (!token.startsWith("vm_device_") || accessKey.length != 64 || accountId.isBlank() || nickname.isBlank() || deviceId.isBlank() || method !in listOf("google", "phone")) return@runCatching null
        // At least one contact, email or masked phone, must be present.
        if (email.isBlank() && phoneMasked.isBlank()) return@runCatching null
        // Fields never saved fall back to the free tier with a 10 GiB quota (10 × 1024³ =
        // 10,737,418,240 bytes) fully remaining and a device limit of 0.
        AccountSession(
            accountId = accountId,
            nickname = nickname,
            email = email,
            phoneMasked = phoneMasked,
            authenticationMethod = method,
            deviceId = deviceId,
            deviceToken = token,
            clientAccessKey = accessKey,
            entitlementTier = preferences.getString("entitlement_tier", "free") ?: "free",
            premiumUntil = preferences.getString("premium_until", null),
            premiumLifetime = preferences.getBoolean("premium_lifetime", false),
            freeQuotaBytes = preferences.getLong("free_quota_bytes", 10L * 1024 * 1024 * 1024),
            freeUsedBytes = preferences.getLong("free_used_bytes", 0L),
            freeRemainingBytes = preferences.getLong("free_remaining_bytes", 10L * 1024 * 1024 * 1024),
            quotaResetsAt = preferences.getString("quota_resets_at", "").orEmpty(),
            deviceLimit = preferences.getInt("device_limit", 0),
            planCode = preferences.getString("plan_code", null),
        )
    }.getOrNull()

    fun saveAccountSession(context: Application, session: AccountSession) {
        // An invalid token or key throws IllegalArgumentException before either store is touched.
        require(session.deviceToken.startsWith("vm_device_"))
        require(session.clientAccessKey.length == 64)
        secretStore.putSecret(context, "device_token", session.deviceToken)
        secretStore.putSecret(context, "client_access_key", session.clientAccessKey)
        // commit writes synchronously and reports success. A null premium_until or plan_code
        // removes its key, so loadAccountSession reads it back as null.
        val committed = context.applicationContext
            .getSharedPreferences("calsatra_consumer_account", Context.MODE_PRIVATE)
            .edit()
            .putString("account_id", session.accountId)
            .putString("nickname", session.nickname)
            .putString("email", session.email)
            .putString("phone_masked", session.phoneMasked)
            .putString("authentication_method", session.authenticationMethod)
            .putString("device_id", session.deviceId)
            .putString("entitlement_tier", session.entitlementTier)
            .putLong("free_quota_bytes", session.freeQuotaBytes)
            .putLong("free_used_bytes", session.freeUsedBytes)
            .putLong("free_remaining_bytes", session.freeRemainingBytes)
            .putString("quota_resets_at", session.quotaResetsAt)
            .putInt("device_limit", session.deviceLimit)
            .putBoolean("premium_lifetime", session.premiumLifetime)
            .also { editor ->
                if (session.premiumUntil == null) editor.remove("premium_until") else editor.putString("premium_until", session.premiumUntil)
                if (session.planCode == null) editor.remove("plan_code") else editor.putString("plan_code", session.planCode)
            }
            .commit()
        // A failed commit throws IllegalStateException; the secrets written above stay in place.
        check(committed) { "Не удалось сохранить сессию аккаунта" }
    }

    /**
     * Merges server status into the stored session and keeps the account ID, device ID, token and
     * key. It does nothing when no valid session loads.
     */
    fun updateAccountStatus(context: Application, status: AccountStatus) {
        val current = loadAccountSession(context) ?: return
        // A device limit of zero or less from the server keeps the current one; e.g. status 0 with
        // current 3 stays 3.
        saveAccountSession(
            context,
            current.copy(
                nickname = status.nickname,
                email = status.email,
                phoneMasked = status.phoneMasked,
                authenticationMethod = status.authenticationMethod,
                entitlementTier = status.entitlementTier,
                premiumUntil = status.premiumUntil,
                premiumLifetime = status.premiumLifetime,
                freeQuotaBytes = status.freeQuotaBytes,
                freeUsedBytes = status.freeUsedBytes,
                freeRemainingBytes = status.freeRemainingBytes,
                quotaResetsAt = status.quotaResetsAt,
                deviceLimit = status.deviceLimit.takeIf { it > 0 } ?: current.deviceLimit,
                planCode = status.planCode,
            ),
        )
    }
}
