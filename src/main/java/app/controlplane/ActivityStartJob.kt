package app.controlplane

import android.content.Context
import android.util.Log
import java.time.OffsetDateTime
import org.json.JSONObject

/**
 * Resolves the server for one connection attempt (blocking; run on IO). A config without a
 * control plane connects with its own settings. Otherwise the assignment stored for the config is
 * reused while its lease runs and its tier matches, unless [force] asks for a new one; a fresh
 * assignment is fetched, validated, stored and applied.
 */
class ActivityStartJob(
    private val config: VpnConfig,
    private val context: Context,
    private val force: Boolean,
) {
    fun run(): ControlPlaneResolution {
        val source = config.normalized()
        if (!ControlPlaneClient.hasServerConfig(source)) {
            return ControlPlaneResolution(source, ResolutionSource.CONFIG)
        }
        val settings = validateSettings(source.controlPlaneUrl, source.controlPlaneClientToken)
        if (!settings.isValid) {
            throw IllegalArgumentException(settings.urlError ?: settings.tokenError ?: "Invalid control plane settings")
        }
        if (!force) {
            val stored = loadStoredAssignment(source.id, settings.normalizedUrl)
            if (stored != null && stored.isUsableFor(source)) {
                return ControlPlaneResolution(stored.applyTo(source), ResolutionSource.CACHED_ASSIGNMENT)
            }
        }
        val assignment = ControlPlaneClient.fetchAssignment(
            settings.normalizedUrl,
            source.controlPlaneClientToken,
            source.requestedServerTier,
            force,
            ControlPlaneClient.pickBestNetwork(context),
        )
        SessionStores.saveControlPlaneAssignment(context, source.id, settings.normalizedUrl, assignment)
        return ControlPlaneResolution(assignment.applyTo(source), ResolutionSource.CONTROL_PLANE)
    }

    /** Still leased for at least a minute and of the requested tier (any tier when none is asked). */
    private fun ControlPlaneAssignment.isUsableFor(source: VpnConfig): Boolean =
        runCatching { OffsetDateTime.parse(leaseExpiresAt).isAfter(OffsetDateTime.now().plusSeconds(60)) }.getOrDefault(false) &&
            (source.requestedServerTier.isEmpty() || source.requestedServerTier == serverTier)

    private fun loadStoredAssignment(configId: String, controlPlaneUrl: String): ControlPlaneAssignment? {
        val raw = context.applicationContext
            .getSharedPreferences("calsatra_control_plane_assignments", Context.MODE_PRIVATE)
            .getString(configId, null) ?: return null
        return try {
            val json = JSONObject(raw)
            // An assignment from another control plane does not count.
            if (json.optString("controlPlaneUrl") != controlPlaneUrl) return null
            ControlPlaneClient.parseAssignment(json).validate()
        } catch (e: Exception) {
            Log.w("CalsaTra/ControlPlaneStore", "Stored assignment for $configId is unusable: ${e.message}")
            null
        }
    }
}
