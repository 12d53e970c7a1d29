/*
 * Stores secrets in a private SharedPreferences file, each encrypted with AES-GCM under an
 * AndroidKeyStore key that is created on first use. putSecret encrypts with a fresh IV, binds the
 * secret id as associated data, and stores Base64 of the version, IV length, IV and ciphertext.
 * getSecret checks that layout and reverses it. Preferences are cached after the first lookup, and
 * key lookup or creation is serialized on the instance.
 */
package app.controlplane

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * This value is written as the first payload byte, and getSecret rejects any other value.
 */
private const val ENCRYPTED_SECRET_VERSION = 1

class EncryptedSecretStore(
    private val preferencesName: String,
    private val keyAlias: String,
) {
    @Volatile
    private var cachedPreferences: SharedPreferences? = null

    fun getSecret(context: Context, secretId: String): String? {
        // A missing entry returns null; malformed payloads throw instead.
        val payload = getPreferences(context).getString(secretId, null) ?: return null
        val decoded = Base64.decode(payload, Base64.NO_WRAP)
        // version + IV length + 12-byte IV + 16-byte GCM tag
        require(decoded.size > 2 + 12 + 16) { "Encrypted secret is truncated" }
        require(decoded[0].toInt() == ENCRYPTED_SECRET_VERSION) { "Unsupported secret format" }
        // The length byte is read unsigned, and only 12 is accepted.
        val ivSize = decoded[1].toInt() and 0xff
        require(ivSize == 12 && decoded.size > 2 + ivSize) { "Invalid secret IV" }
        val iv = decoded.copyOfRange(2, 2 + ivSize)
        val ciphertext = decoded.copyOfRange(2 + ivSize, decoded.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateSecretKey(), GCMParameterSpec(128, iv))
        // A different key, an altered payload or another secretId makes doFinal throw on the tag
        // check.
        cipher.updateAAD(secretId.toByteArray(StandardCharsets.UTF_8))
        val bytes = cipher.doFinal(ciphertext)
        return try {
            String(bytes, StandardCharsets.US_ASCII)
        } finally {
            // The plaintext bytes are zeroed even when building the String throws.
            bytes.fill(0)
        }
    }

    fun putSecret(context: Context, secretId: String, secret: String) {
        val bytes = secret.toByteArray(StandardCharsets.US_ASCII)
        try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // No IV is passed, so the cipher generates a fresh one, which is read back below.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey())
            cipher.updateAAD(secretId.toByteArray(StandardCharsets.UTF_8))
            val ciphertext = cipher.doFinal(bytes)
            val iv = cipher.iv
            check(iv.size == 12) { "Unexpected AES-GCM IV size" }
            // Example: a 40-character secret gives 40 ciphertext bytes plus a 16-byte tag, so the
            // payload is 2 + 12 + 56 = 70 bytes.
            val payload = ByteArray(2 + iv.size + ciphertext.size)
            payload[0] = ENCRYPTED_SECRET_VERSION.toByte()
            payload[1] = iv.size.toByte()
            System.arraycopy(iv, 0, payload, 2, iv.size)
            System.arraycopy(ciphertext, 0, payload, 2 + iv.size, ciphertext.size)
            val encoded = Base64.encodeToString(payload, Base64.NO_WRAP)
            // commit writes synchronously, so a failed write throws here instead of being lost.
            check(
                getPreferences(context).edit()
                    .putString(secretId, encoded)
                    .commit(),
            ) { "Cannot persist encrypted secret" }
        } finally {
            bytes.fill(0)
        }
    }

    fun removeSecret(application: Application, secretId: String) {
        // apply writes asynchronously, so a failed removal is not reported.
        getPreferences(application).edit().remove(secretId).apply()
    }

    /**
     * Once the volatile cache is set, the lock is skipped; the application context keeps the cache
     * from holding an Activity.
     */
    private fun getPreferences(context: Context): SharedPreferences {
        cachedPreferences?.let { return it }
        return synchronized(this) {
            cachedPreferences ?: context.applicationContext
                .getSharedPreferences(preferencesName, Application.MODE_PRIVATE)
                .also { cachedPreferences = it }
        }
    }

    /**
     * The lock stops two threads from both finding no key and generating it twice.
     */
    private fun getOrCreateSecretKey(): SecretKey = synchronized(this) {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        keyStore.getKey(keyAlias, null) as? SecretKey ?: run {
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            keyGenerator.init(
                KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .setUserAuthenticationRequired(false)
                    .build(),
            )
            keyGenerator.generateKey()
        }
    }
}
