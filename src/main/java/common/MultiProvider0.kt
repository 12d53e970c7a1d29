package common

import android.app.Activity
import android.app.NotificationManager
import android.os.Build
import android.view.View
import androidx.lifecycle.V_2
import androidx.lifecycle.f0_2
import androidx.lifecycle.v_2
import compat.WindowApi29
import controllers.BaseInsetsController
import dbhelper.DatabaseConfig
import dbhelper.DatabaseOpenHelper
import holders.AutofillHolder
import insets.Api30InsetsController
import insets.Api35InsetsController
import insets.LegacyInsetsController
import insets.ViewInsetsHelper
import invalidation.InvalidationTracker
import invalidation.TableInvalidationTask
import java.util.concurrent.Callable
import persistence.DatabaseOpener
import ru.calsatra.network.db.AppDatabase_Impl
import ru.calsatra.network.vpn.CalsaTraNetworkService
import windows.WindowUtils

/** No-argument lambdas merged into one class; [kind] selects the body. */
class MultiProvider0(@JvmField val kind: Int, @JvmField val target: Any?) : () -> Any? {
    /**
     * Each branch casts target to the type it needs; a mismatch throws ClassCastException.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> target
        1 -> AppDatabase_Impl.newVpnConfigDao(target as AppDatabase_Impl)
        2 -> {
            val view = target as View
            val window = (view.context as Activity).window
            // The window is no longer fitted to the system bars, so content draws behind them.
            WindowUtils.setDecorFits(window, false)
            // window.insetsController exists only from API 30, so older versions use the legacy
            // controller.
            val baseCtrl: BaseInsetsController = when {
                Build.VERSION.SDK_INT >= 35 -> Api35InsetsController(window.insetsController, ViewInsetsHelper(view)).also { it.window = window }
                Build.VERSION.SDK_INT >= 30 -> Api30InsetsController(window.insetsController, ViewInsetsHelper(view)).also { it.window = window }
                else -> LegacyInsetsController(window, ViewInsetsHelper(view))
            }
            // false means light status bar icons, meant for a dark background.
            baseCtrl.setLightStatusBars(false)
            // A second controller is built by the same API-level rules to set the navigation bar
            // appearance.
            val navCtrl: BaseInsetsController = if (Build.VERSION.SDK_INT >= 35) {
                Api35InsetsController(window.insetsController, ViewInsetsHelper(view)).also { it.window = window }
            } else if (Build.VERSION.SDK_INT >= 30) {
                Api30InsetsController(window.insetsController, ViewInsetsHelper(view)).also { it.window = window }
            } else {
                LegacyInsetsController(window, ViewInsetsHelper(view))
            }
            navCtrl.setLightNavigationBars(false)
            // WindowApi29 is only used on API 29 and later.
            if (Build.VERSION.SDK_INT >= 29) {
                WindowApi29.configure(window)
            }
            Unit
        }
        3 -> CalsaTraNetworkService.cleanupHolder.let {
            (target as CalsaTraNetworkService).getSystemService(NotificationManager::class.java)
        }
        4 -> V_2.h(target as f0_2)
        // Returns Unit so the provider always yields a non-null result.
        5 -> { (target as Runnable).run(); Unit }
        6 -> (target as Callable<*>).call()
        // ":memory:" is SQLite's name for a private database held in memory and lost on close.
        7 -> (target as DatabaseOpener).open(":memory:")
        8 -> { val it: v_2 = target as InvalidationTracker; it.e().a(
            TableInvalidationTask(0, it)
        ); Unit }

        else -> run { // OpenHelper
            val h1_this = target as DatabaseConfig
            h1_this.run {
                val callback = DatabaseOpenHelper(context, name, AutofillHolder(25, false).also { it.value = null }, errorHandler)
                // The write-ahead logging setting is taken over from the config.
                callback.setWriteAheadLoggingEnabled(writeAheadLoggingEnabled)
                callback
            }
        }
    }
}
