/*
 * Runs one no-argument body, picked by kind, against the target captured at construction, casting
 * the target to the type that body needs. The bodies build a DAO, set up edge-to-edge system bars,
 * fetch the notification service, run a Runnable or Callable, open an in-memory SQLite database,
 * queue an invalidation task or build an open helper. The file-level suppression lets the code
 * reach internal members declared elsewhere.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package common

import android.app.Activity
import android.app.NotificationManager
import android.os.Build
import android.view.View
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.savedStateHandlesVM
import androidx.sqlite.SQLiteDriver
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import invalidation.InvalidationTracker
import invalidation.TableInvalidationTask
import java.util.concurrent.Callable
import persistence.VpnConfigDaoImpl
import ru.calsatra.network.db.AppDatabase_Impl
import ru.calsatra.network.vpn.CalsaTraNetworkService

/** No-argument lambdas merged into one class; [kind] selects the body. */
class MultiProvider0(@JvmField val kind: Int, @JvmField val target: Any?) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> target
        1 -> VpnConfigDaoImpl(target as AppDatabase_Impl)
        2 -> {
            val view = target as View
            val window = (view.context as Activity).window
            // Passing false lets content draw behind the status and navigation bars.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val baseCtrl = WindowCompat.getInsetsController(window, view)
            // Setting false asks for light status bar icons, which suit dark content.
            baseCtrl.isAppearanceLightStatusBars = false
            val navCtrl = WindowCompat.getInsetsController(window, view)
            navCtrl.isAppearanceLightNavigationBars = false
            // The navigation bar contrast scrim exists only on API 29 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // This stops the system from drawing its translucent scrim behind the navigation
                // bar.
                window.isNavigationBarContrastEnforced = false
            }
            Unit
        }
        3 -> CalsaTraNetworkService.nativeLoader.let {
            (target as CalsaTraNetworkService).getSystemService(NotificationManager::class.java)
        }
        4 -> (target as ViewModelStoreOwner).savedStateHandlesVM
        5 -> { (target as Runnable).run(); Unit }
        6 -> (target as Callable<*>).call()
        // ":memory:" makes SQLite open a private database that exists only while the connection
        // stays open.
        7 -> (target as SQLiteDriver).open(":memory:")
        8 -> { val it = target as InvalidationTracker; it.e().a(
            TableInvalidationTask(0, it)
        ); Unit }

        else -> run { // OpenHelper
            val h1_this = target as FrameworkSQLiteOpenHelper
            h1_this.run {
                // The new helper takes the context, name, callback and data-loss flag from the
                // outer helper and starts with an empty DBRefHolder. The write-ahead logging
                // setting is copied onto it afterward.
                val callback = FrameworkSQLiteOpenHelper.OpenHelper(context, name, FrameworkSQLiteOpenHelper.DBRefHolder(null), callback, allowDataLossOnRecovery)
                callback.setWriteAheadLoggingEnabled(writeAheadLoggingEnabled)
                callback
            }
        }
    }
}
