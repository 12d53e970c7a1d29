// Stand-in name for the soft-keyboard controller DispatchRunnable kind 3 shows and hides: core's public
// SoftwareKeyboardControllerCompat.
package controller

typealias CredentialManager = androidx.core.view.SoftwareKeyboardControllerCompat
