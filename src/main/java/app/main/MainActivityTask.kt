/*
 * Maps an integer kind to one no-argument action on MainActivity: clearing stored sign-in state,
 * opening vendor battery or system connection settings, or opening the privacy or terms page.
 * Every screen launch is wrapped in runCatching, so a missing handler shows a Toast instead of
 * throwing.
 */
package app.main

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.controlplane.SessionStores
import kotlinx.coroutines.launch
import ru.calsatra.network.MainActivity

/** Действия MainActivity без аргументов, выбираемые по kind. */
class MainActivityTask(
    private val activity: MainActivity,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
        // Clears the stored Credential Manager state after sign-out.
        activity.lifecycleScope.launch { clearCredentialStateJob(activity) }
            }
            1 -> {
        // Candidates are tried in order, and firstOrNull stops at the first one whose
        // startActivity does not throw, so no later intent is launched.
        val opened = SessionStores.getVendorSettingsIntents(activity).firstOrNull {
            runCatching { activity.startActivity(it.intent) }.isSuccess
        }
        // Null means the list was empty or every launch failed, so the generic battery hint is
        // shown.
        if (opened == null) {
            Toast.makeText(activity, "Откройте настройки Nimbra и разрешите фоновую работу без ограничений батареи", Toast.LENGTH_LONG).show()
        } else Toast.makeText(activity, opened.instruction, Toast.LENGTH_LONG).show()
            }
            2 -> {
        val candidates = listOf(
            Intent(Settings.ACTION_VPN_SETTINGS),
            Intent(Settings.ACTION_WIRELESS_SETTINGS),
            Intent(Settings.ACTION_SETTINGS),
        )
        // The order goes from most specific to most general: VPN settings, then wireless, then the
        // main settings screen.
        val opened = candidates.firstOrNull { runCatching { activity.startActivity(it) }.isSuccess } != null
        if (opened) {
            Toast.makeText(activity, "Откройте Nimbra и включите постоянное соединение", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(activity, "Откройте системные настройки соединений и включите постоянную работу Nimbra", Toast.LENGTH_LONG).show()
        }
            }
            3 -> {
        runCatching {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://nimbra.example/privacy/")))
        }.onFailure {
            Toast.makeText(activity, "Политика конфиденциальности: https://nimbra.example/privacy/", Toast.LENGTH_LONG).show()
        }
            }
            else -> {
        // Any kind not matched above, including negative values, opens the terms page.
        runCatching {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://nimbra.example/terms/")))
        }.onFailure {
            Toast.makeText(activity, "Условия использования: https://nimbra.example/terms/", Toast.LENGTH_LONG).show()
        }
            }
        }
    }
}
