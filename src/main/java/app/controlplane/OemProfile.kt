/*
 * Pairs a device family with user-facing instruction text and settings-screen targets.
 */
package app.controlplane

data class OemProfile(
    val family: OemFamily,
    val instruction: String,
    val components: List<SettingsComponent>,
)
