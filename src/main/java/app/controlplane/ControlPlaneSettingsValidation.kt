package app.controlplane

data class ControlPlaneSettingsValidation(
    val normalizedUrl: String,
    val urlError: String?,
    val tokenError: String?,
) {
    /**
     * Requires no errors and a non-empty URL, so the all-blank settings case stays invalid.
     */
    val isValid: Boolean
        get() = urlError == null && tokenError == null && normalizedUrl.isNotEmpty()
}
