/*
 * Hosts the main Compose screen and connects the shared AccountViewModel to this activity:
 * onCreate hands the view model callbacks built around this activity, and onDestroy nulls them
 * along with the pending result holders, so the view model, which outlives the activity, keeps no
 * reference to a destroyed instance. Three activity-result launchers send their results to
 * ActivityResultHandler under the indices 0, 1 and 2. Each onStart starts a background recovery
 * when a last connection id is saved and the watchdog heartbeat looks stale.
 */
package ru.calsatra.network

import android.os.Bundle
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.main.ActivityResultHandler
import app.main.MainActivityCallback
import app.main.MainActivityTask
import main.MainContent
import main.PendingResultCallback
import app.main.recoveryJob
import app.reliability.ActionRunner
import app.tariff.AccountViewModel

class MainActivity : ComponentActivity() {
    val viewModel: AccountViewModel by viewModels()

    var pendingPermissionResult: ActionRunner? = null
    var pendingLauncherResult: PendingResultCallback? = null

    /**
     * The launchers are registered as field initializers, which meets the framework rule that
     * registration happens before the activity reaches STARTED.
     */
    val prepareVpnLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultHandler(this, 0),
    )

    val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        ActivityResultHandler(this, 1),
    )

    val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultHandler(this, 2),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.startConnection = MainActivityCallback(this, 0)
        viewModel.launchGoogleSignIn = MainActivityCallback(this, 1)
        viewModel.onReset = MainActivityTask(this, 0)
        viewModel.openBackgroundSettings = MainActivityTask(this, 1)
        viewModel.openVpnSettings = MainActivityTask(this, 2)
        viewModel.openPrivacyPolicy = MainActivityTask(this, 3)
        viewModel.openTerms = MainActivityTask(this, 4)
        setContent {
            MainContent(this)
        }
    }

    override fun onDestroy() {
        viewModel.startConnection = null
        viewModel.launchGoogleSignIn = null
        viewModel.onReset = null
        viewModel.openBackgroundSettings = null
        viewModel.openVpnSettings = null
        viewModel.openPrivacyPolicy = null
        viewModel.openTerms = null
        viewModel.onPaymentResult = null
        pendingPermissionResult = null
        pendingLauncherResult = null
        super.onDestroy()
    }

    /**
     * Runs on every return to the foreground, not only the first launch, so a stale heartbeat is
     * checked again each time the activity becomes visible.
     */
    override fun onStart() {
        super.onStart()
        // Если heartbeat watchdog устарел или некорректен, запускаем восстановление в фоне.
        val hasConfig = BootReceiver.getLastConnectionId(this) != null
        // Recovery runs only when a last connection id exists.
        if (!hasConfig) return
        val now = SystemClock.elapsedRealtime()
        val heartbeat = getSharedPreferences("calsatra_watchdog", MODE_PRIVATE)
            .getLong("heartbeat_elapsed", 0L)
        // Stale means no heartbeat was ever stored (0), a heartbeat newer than the current elapsed
        // clock, which resets on reboot, or an age of at least 35 s; with now = 100_000, a
        // heartbeat of 70_000 is fresh (30_000) and 60_000 is stale (40_000).
        val stale = heartbeat <= 0L || heartbeat > now || now - heartbeat >= 35_000L
        if (stale) {
            lifecycleScope.launch(Dispatchers.IO) { recoveryJob(this@MainActivity) }
        }
    }
}
