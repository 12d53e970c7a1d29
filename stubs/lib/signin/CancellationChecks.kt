// Stand-in for androidx.credentials' non-public cancellation check of its Play-services controllers, which
// app/reliability/CombinerFunction.kt calls: true when a signal is given and has been cancelled.
package signin

import android.os.CancellationSignal

object CancellationChecks {
    @JvmStatic
    fun isCancelled(signal: CancellationSignal?): Boolean = signal != null && signal.isCanceled
}
