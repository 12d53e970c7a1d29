/*
 * Persists and rebuilds VPN session data on the device. The last connection's non-secret settings
 * go to a private preferences file, while client access keys and control plane tokens go to two
 * encrypted stores keyed by config id. loadLastConnection joins these sources back into one
 * VpnConfig, so a stored secret is picked up only when its config id matches the saved config_id.
 * Control plane assignments are kept separately, as one JSON string per config id. The remaining
 * helpers turn a config into the start intent for the network service and collect device settings
 * screens that can actually be opened.
 */
package app.controlplane

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.calsatra.network.vpn.CalsaTraNetworkService
import java.util.Locale

object SessionStores {
    /**
     * Holds client access keys per config id; saveClientAccessKey writes to it after a 64-hex
     * check.
     */
    val CLIENT_CREDENTIALS = EncryptedSecretStore(
        "calsatra_client_credentials",
        "calsatra_client_credentials_aes_v1",
    )
    /**
     * Holds control plane tokens per config id; saveControlPlaneToken writes to it after
     * validation.
     */
    val CONTROL_PLANE_CREDENTIALS = EncryptedSecretStore(
        "calsatra_control_plane_credentials",
        "calsatra_control_plane_token_aes_v1",
    )

    /**
     * Stores the normalized form, the same normalization that buildVpnServiceIntent applies.
     * Secrets are not written here; they stay in the encrypted stores under the same config id.
     */
    fun saveLastConnection(context: Context, source: VpnConfig) {
        val config = source.normalized()
        try {
            // transport_profile is always written as 5, which loadLastConnection reads as a
            // current record rather than a legacy one.
            context.getSharedPreferences("calsatra_last_connection", Context.MODE_PRIVATE)
                .edit()
                .putString("server_key_hex", config.serverKeyHex)
                .putString("tls_spki_pin_sha256", config.tlsSpkiPinSha256)
                .putString("host", config.host)
                .putString("control_plane_url", config.controlPlaneUrl)
                .putString("bootstrap_ipv4", config.bootstrapIpv4)
                .putString("assigned_server_id", config.assignedServerId)
                .putString("config_id", config.id)
                .putString("tunnel_mode", config.tunnelMode.name)
                .putString("selected_packages", config.selectedPackages.joinToString(","))
                .putString("custom_routes", config.customRoutes.joinToString(","))
                .putBoolean("kill_switch", config.killSwitchEnabled)
                .putBoolean("tcp_only", config.tcpOnlyTransport)
                .putBoolean("tcp_accelerator", config.tcpAccelerator)
                .putBoolean("drop_udp443", config.dropUdp443)
                .putString("channel_ports", config.channelPorts.joinToString(","))
                .putInt("stream_window_mb", config.streamWindowMb)
                .putInt("chunk_size", config.chunkSize)
                .putInt("transport_profile", 5)
                .apply()
        } catch (e: Exception) {
            // Failures are logged and swallowed, and the caller gets no signal. apply() writes in
            // the background, so disk errors do not reach this catch.
            Log.e("LastConnectionStore", "save failed: ${e.message}")
        }
    }

    /**
     * Returns null when nothing usable is stored or when any step throws.
     */
    fun loadLastConnection(context: Context): VpnConfig? {
        return try {
            val prefs =
                context.getSharedPreferences("calsatra_last_connection", Context.MODE_PRIVATE)
            // Host and config_id are both required; if either is missing, no config is rebuilt.
            val host = prefs.getString("host", null) ?: return null
            val configId = prefs.getString("config_id", null) ?: return null
            // Records saved before this key existed read the default 0, and 0 < 5 marks them
            // legacy. A legacy record forces tcpAccelerator to true, streamWindowMb to 8 and
            // chunkSize to 16384. A record saved with 5 uses its stored values, clamped: a stored
            // window of 0 becomes 1, and a chunk of 70000 becomes 65535.
            val transportProfileLegacy = prefs.getInt("transport_profile", 0) < 5
            // Secrets come from the encrypted stores by config id and load as empty strings when
            // absent or unreadable. When a key is missing, the defaults are kill switch on,
            // TCP-only on, accelerator on and UDP 443 drop off.
            VpnConfig(
                id = configId,
                name = configId,
                host = host,
                serverKeyHex = prefs.getString("server_key_hex", "").orEmpty(),
                clientAccessKey = loadClientAccessKey(context, configId),
                tlsSpkiPinSha256 = prefs.getString("tls_spki_pin_sha256", "").orEmpty(),
                controlPlaneUrl = prefs.getString("control_plane_url", "").orEmpty(),
                controlPlaneClientToken = loadControlPlaneToken(context, configId),
                bootstrapIpv4 = prefs.getString("bootstrap_ipv4", "").orEmpty(),
                assignedServerId = prefs.getString("assigned_server_id", "").orEmpty(),
                tunnelMode = PortUtils.parseTunnelMode(prefs.getString("tunnel_mode", null)),
                selectedPackages = PortUtils.splitCsv(prefs.getString("selected_packages", "").orEmpty()),
                customRoutes = PortUtils.splitCsv(prefs.getString("custom_routes", "").orEmpty()),
                killSwitchEnabled = prefs.getBoolean("kill_switch", true),
                tcpOnlyTransport = prefs.getBoolean("tcp_only", true),
                tcpAccelerator = transportProfileLegacy || prefs.getBoolean("tcp_accelerator", true),
                dropUdp443 = prefs.getBoolean("drop_udp443", false),
                channelPorts = PortUtils.parsePorts(prefs.getString("channel_ports", "443,18080,18181,19090,20080,21337,25333").orEmpty()),
                streamWindowMb = if (transportProfileLegacy) 8 else prefs.getInt("stream_window_mb", 8).coerceAtLeast(1),
                chunkSize = if (transportProfileLegacy) 16384 else prefs.getInt("chunk_size", 16384).coerceIn(1, 65535),
            ).normalized()
        } catch (e: Exception) {
            Log.e("LastConnectionStore", "load failed: ${e.message}")
            null
        }
    }

    /**
     * A missing secret and a decryption failure both yield an empty string. The failure is logged
     * with the config id and is not rethrown.
     */
    fun loadClientAccessKey(context: Context, configId: String): String =
        try {
            CLIENT_CREDENTIALS.getSecret(context, configId).orEmpty()
        } catch (e: Exception) {
            Log.e("CalsaTra/CredentialStore", "Cannot decrypt client credential for config $configId", e)
            ""
        }

    fun saveClientAccessKey(context: Context, configId: String, credential: String) {
        // The key is trimmed and lowercased before the check, so " AB12…" with 64 hex digits
        // passes and is stored as "ab12…".
        val normalized = credential.trim().lowercase(Locale.ROOT)
        // Any length other than 64 throws IllegalArgumentException from require, before anything
        // is stored.
        require(normalized.length == 64 && normalized.all { it.isDigit() || it in 'a'..'f' }) {
            "Client access key must contain exactly 64 hex characters"
        }
        CLIENT_CREDENTIALS.putSecret(context, configId, normalized)
    }

    /**
     * Follows the same contract as loadClientAccessKey, but against the token store.
     */
    fun loadControlPlaneToken(context: Context, configId: String): String =
        try {
            CONTROL_PLANE_CREDENTIALS.getSecret(context, configId).orEmpty()
        } catch (e: Exception) {
            Log.e("CalsaTra/ControlPlaneStore", "Cannot decrypt Control Plane token for config $configId", e)
            ""
        }

    fun saveControlPlaneToken(context: Context, configId: String, token: String) {
        // Only surrounding whitespace is removed; unlike the access key, case is kept.
        val normalized = token.trim()
        // Адрес-заглушка: здесь проверяется только токен.
        val error = validateSettings("https://credential.invalid", normalized).let { it.urlError ?: it.tokenError }
        if (error != null) {
            throw IllegalArgumentException(error)
        }
        CONTROL_PLANE_CREDENTIALS.putSecret(context, configId, normalized)
    }

    /**
     * Validates the assignment, serializes it together with the given URL into one JSON string,
     * and stores it under configId, replacing any earlier assignment for that id. A JSONException
     * from put propagates to the caller, as declared.
     */
    @Throws(JSONException::class)
    fun saveControlPlaneAssignment(
        context: Context,
        configId: String,
        controlPlaneUrl: String,
        assignment: ControlPlaneAssignment,
    ) {
        val value =
            assignment
                .validate()
                .let {
                    JSONObject()
                        .put("controlPlaneUrl", controlPlaneUrl)
                        .put("serverId", it.serverId)
                        .put("host", it.host)
                        .put("bootstrapIpv4", it.bootstrapIpv4)
                        .put("serverPublicKey", it.serverPublicKey)
                        .put("tlsSpkiPinSha256", it.tlsSpkiPinSha256)
                        .put("channelPorts", JSONArray(it.channelPorts))
                        .put("leaseSeconds", it.leaseSeconds)
                        .put("leaseExpiresAt", it.leaseExpiresAt)
                        .put("serverTier", it.serverTier)
                        .toString()
                }
        // commit() writes synchronously and reports whether it succeeded, unlike the apply() used
        // in saveLastConnection.
        val committed =
            context.applicationContext
                .getSharedPreferences("calsatra_control_plane_assignments", Context.MODE_PRIVATE)
                .edit()
                .putString(configId, value)
                .commit()
        // A false commit throws IllegalStateException, so callers learn that the assignment was
        // not saved.
        check(committed) { "Cannot persist Control Plane assignment" }
    }

    /**
     * Copies the normalized config into extras of an ACTION_START intent. The access key and the
     * control plane token are not put into the extras. requestedServerTier is included, although
     * saveLastConnection does not persist it.
     */
    fun buildVpnServiceIntent(context: Context, source: VpnConfig): Intent {
        val config = source.normalized()
        return Intent(context, CalsaTraNetworkService::class.java)
            .apply {
                action = CalsaTraNetworkService.ACTION_START
                putExtra("SERVER", config.host)
                putExtra("SERVER_KEY_HEX", config.serverKeyHex)
                putExtra("TLS_SPKI_PIN_SHA256", config.tlsSpkiPinSha256)
                putExtra("CONTROL_PLANE_URL", config.controlPlaneUrl)
                putExtra("BOOTSTRAP_IPV4", config.bootstrapIpv4)
                putExtra("ASSIGNED_SERVER_ID", config.assignedServerId)
                putExtra("REQUESTED_SERVER_TIER", config.requestedServerTier)
                putExtra("CONFIG_ID", config.id)
                putExtra("TUNNEL_MODE", config.tunnelMode.name)
                putExtra("KILL_SWITCH", config.killSwitchEnabled)
                putExtra("TCP_ONLY", config.tcpOnlyTransport)
                putExtra("TCP_ACCELERATOR", config.tcpAccelerator)
                putExtra("DROP_UDP443", config.dropUdp443)
                // Ports go as an IntArray and the lists as ArrayList copies, which are the types
                // these putExtra overloads accept.
                putExtra("CHANNEL_PORTS", config.channelPorts.toIntArray())
                putExtra("STREAM_WINDOW_MB", config.streamWindowMb)
                putExtra("CHUNK_SIZE", config.chunkSize)
                putStringArrayListExtra("SELECTED_PACKAGES", ArrayList(config.selectedPackages))
                putStringArrayListExtra("CUSTOM_ROUTES", ArrayList(config.customRoutes))
            }
    }

    /**
     * Builds vendor-specific screens for this manufacturer first, then adds the generic battery
     * optimization, app details and system settings screens. Every step carries the profile's
     * instruction text.
     */
    fun getVendorSettingsIntents(context: Context): ArrayList<Setup> {
        val profile = OemProfiles.forManufacturer(Build.MANUFACTURER)
        val steps =
            profile.components.mapNotNull { spec ->
                Intent(spec.action).apply {
                    // With a class name, the intent targets that exact activity; otherwise only
                    // the package is fixed and the action selects the activity.
                    if (spec.className != null) {
                        component = ComponentName(spec.packageName, spec.className)
                    } else {
                        setPackage(spec.packageName)
                    }
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("package_name", context.packageName)
                    putExtra("pkg_name", context.packageName)
                    putExtra("packageName", context.packageName)
                    // Each intExtras value is converted with toInt before it is put.
                    spec.intExtras.forEach { (key, value) -> putExtra(key, value.toInt()) }
                }.takeIf { it.resolveActivity(context.packageManager) != null }
                    ?.let { Setup(it, profile.instruction) }
            }.toMutableList()

        val batteryOptimizationIntent =
            Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (batteryOptimizationIntent.resolveActivity(context.packageManager) != null) {
            steps.add(Setup(batteryOptimizationIntent, profile.instruction))
        }

        val appInfoIntent =
            Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.parse("package:${context.packageName}"),
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (appInfoIntent.resolveActivity(context.packageManager) != null) {
            steps.add(Setup(appInfoIntent, profile.instruction))
        }

        val settingsIntent =
            Intent(android.provider.Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (settingsIntent.resolveActivity(context.packageManager) != null) {
            steps.add(Setup(settingsIntent, profile.instruction))
        }

        // Deduplicates by action, component and data URI, keeping the first occurrence and the
        // original order. Extras are not part of the key. For example, a vendor spec that is plain
        // ACTION_SETTINGS with no class name gives the key "…SETTINGS|null|null", so the later
        // generic settings step is dropped.
        val seen = mutableSetOf<String>()
        val finalSteps = ArrayList<Setup>()
        for (s in steps) {
            val action = s.intent.action
            val component = s.intent.component
            val uriData = s.intent.data
            val key = "$action|$component|$uriData"
            if (seen.add(key)) {
                finalSteps.add(s)
            }
        }
        return finalSteps
    }
}
