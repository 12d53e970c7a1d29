package app.main

import android.content.Context
import android.content.DialogInterface
import app.reliability.ActionRunner
import ru.calsatra.network.MainActivity

/** The traffic-disclosure dialog's accept button: remembers the acceptance, then connects. */
internal class DisclosureConfirmListener(
    private val activity: MainActivity,
    private val start: ActionRunner,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Read by MainActivityCallback kind 0, so the dialog shows only until it is accepted.
        activity.getSharedPreferences("vpn_disclosure", Context.MODE_PRIVATE).edit()
            .putBoolean("traffic_disclosure_v1", true).apply()
        start.invoke()
    }
}
