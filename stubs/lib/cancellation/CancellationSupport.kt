// Stand-in for androidx.credentials' non-public CredentialProviderController.cancelOrCallbackExceptionOrResult,
// which app/reliability/CombinerFunction.kt calls: the callback runs unless the signal was cancelled.
package cancellation

import android.os.CancellationSignal
import signin.CancellationChecks

object CancellationSupport {
    @JvmStatic
    fun invokeIfNotCancelled(signal: CancellationSignal?, callback: () -> Unit) {
        if (!CancellationChecks.isCancelled(signal)) callback()
    }
}
