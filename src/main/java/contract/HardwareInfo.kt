package contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/**
 * The activity-result contracts MainActivity registers, chosen by kind: 2 requests one permission
 * (input the permission name, result Boolean), any other kind starts an activity for its result
 * (input an Intent, result ActivityResult).
 */
class HardwareInfo(private val kind: Int) : ActivityResultContract<Any?, Any?>() {
    private val permission = ActivityResultContracts.RequestPermission()
    private val activity = ActivityResultContracts.StartActivityForResult()

    override fun createIntent(context: Context, input: Any?): Intent = when (kind) {
        2 -> permission.createIntent(context, input as String)
        else -> activity.createIntent(context, input as Intent)
    }

    // A permission already granted answers at once without starting anything.
    override fun getSynchronousResult(context: Context, input: Any?): SynchronousResult<Any?>? = when (kind) {
        2 -> permission.getSynchronousResult(context, input as String)?.let { SynchronousResult(it.value) }
        else -> null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Any? = when (kind) {
        2 -> permission.parseResult(resultCode, intent)
        else -> activity.parseResult(resultCode, intent)
    }
}
