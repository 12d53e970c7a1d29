package app.main

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import ru.calsatra.network.MainActivity

/** Обработчики результатов запусков MainActivity, выбираемые по kind. */
internal class ActivityResultHandler<O>(
    private val activity: MainActivity,
    private val kind: Int,
) : ActivityResultCallback<O> {
    override fun onActivityResult(result: O) {
        when (kind) {
            0 -> {
        // Отложенное действие выполняется только при RESULT_OK.
        if ((result as ActivityResult).resultCode == Activity.RESULT_OK) {
            activity.viewModel.pendingCallback?.invoke()
        }
        // В любом случае pending исчерпан (одноразовость), чтобы не повторяться.
        activity.viewModel.pendingCallback = null
            }
            1 -> {
        // The Boolean is ignored: the stored action runs whatever the result, then is cleared so
        // it runs once.
        result as Boolean
        activity.pendingPermissionResult?.invoke()
        activity.pendingPermissionResult = null
            }
            else -> {
        // Unlike kind 0, the result code is not checked here.
        result as ActivityResult
        activity.pendingLauncherResult?.invoke()
        activity.pendingLauncherResult = null
            }
        }
    }
}
