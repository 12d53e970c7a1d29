package storage

import android.content.Context
import ru.calsatra.network.BootReceiver

object CursorColumns {
    /** The id of the connection the watchdog and boot recovery would restore, or null. */
    @JvmStatic
    fun findWatchdogToken(context: Context): String? = BootReceiver.getLastConnectionId(context)
}
