/*
 * Carries one validation result; isValid needs both error fields null and a non-empty
 * normalizedUrl, so a fully blank form still counts as invalid.
 */
package app.controlplane

data class ControlPlaneSettingsValidation(
    @JvmField
    val normalizedUrl: String,
    @JvmField
    val urlError: String?,
    @JvmField
    val tokenError: String?,
) {
    val isValid: Boolean
        get() = urlError == null && tokenError == null && normalizedUrl.isNotEmpty()
}
