// Stand-in for compose-ui's internal TextInputServiceAndroid as DispatchRunnable kind 3 (its queued-command
// flush) reads it: the pending flush, the host view, the queued commands and the input manager (view, lazy
// InputMethodManager, soft-keyboard holder), and its private command enum.
package ime

import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.collection.MutableVector
import keyboard.InsetsHolder

interface ImeController {
    var pendingFlush: Runnable?
    val view: View
    val commands: MutableVector<ImeCommand>
    val inputManager: Triple<View?, Lazy<InputMethodManager>, InsetsHolder>
}

enum class ImeCommand { StartInput, StopInput, ShowKeyboard, HideKeyboard }
