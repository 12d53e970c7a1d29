package app.main

import android.app.AlertDialog
import android.content.Context
import androidx.lifecycle.lifecycleScope
import app.reliability.ActionRunner
import app.controlplane.VpnConfig
import kotlinx.coroutines.launch
import ru.calsatra.network.MainActivity

/** Обработчики MainActivity, выбираемые по kind: 0 — конфигурация подключения, иначе — nonce. */
class MainActivityCallback(
    private val activity: MainActivity,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
        // Kind 0 expects a VpnConfig; any other argument throws ClassCastException.
        val config: VpnConfig = p1 as VpnConfig
        val connect = MainActivityAction(activity, config, 0)
        val withPrevious = ActionRunner(4, activity, connect)
        // The whole chain is built before the check, so both branches run the same start action.
        val start = ActionRunner(5, activity, withPrevious)
        // Пока раскрытие о трафике не принято, запуск идёт через диалог.
        if (!activity.getSharedPreferences("vpn_disclosure", Context.MODE_PRIVATE).getBoolean("traffic_disclosure_v1", false)) {
            // The negative button only dismisses, so this code leaves the preference unset.
            AlertDialog.Builder(activity).setTitle(2131755291).setMessage(2131755290)
                .setNegativeButton(2131755289, null).setPositiveButton(2131755288, DisclosureConfirmListener(activity, start))
                .show()
        } else {
            start.invoke()
        }
            }
            else -> {
        p1 as String
        // Runs in the activity's lifecycle scope, so it is cancelled when the activity is
        // destroyed.
        activity.lifecycleScope.launch { googleSignInJob(activity, p1) }
            }
        }
    }
}

/** The payment-result handler the view model holds (the payment flow itself polls the server). */
typealias MainActivityResultCallback = (Any?) -> Unit
