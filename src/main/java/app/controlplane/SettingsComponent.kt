/*
 * One settings screen target: a package with optional class, action and int extras.
 */
package app.controlplane

data class SettingsComponent(
    val packageName: String,
    val className: String? = null,
    val action: String? = null,
    val intExtras: Map<String, Int> = emptyMap(),
)
