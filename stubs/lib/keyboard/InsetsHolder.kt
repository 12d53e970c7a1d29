// Stand-in for the soft-keyboard part of compose-ui's internal InputMethodManagerImpl that DispatchRunnable
// kind 3 reads: controller, core's public SoftwareKeyboardControllerCompat.
package keyboard

class InsetsHolder(val controller: androidx.core.view.SoftwareKeyboardControllerCompat)
