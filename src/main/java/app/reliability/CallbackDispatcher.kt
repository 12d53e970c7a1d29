/*
 * One Function1 whose kind picks among unrelated callbacks: handing a credential result to an
 * executor, launching the hidden sign-in activity for two controllers, upserting a VPN config row,
 * starting phone account deletion or an SBP payment on the account view model, removing a handler
 * callback, and completing a future from a deferred. The owner and payload fields carry whatever
 * each branch needs and are typed only by that branch's casts, so a kind paired with the wrong
 * objects fails with ClassCastException. Every branch returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.reliability

import android.app.PendingIntent
import android.content.Intent
import android.os.CancellationSignal
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity
import androidx.lifecycle.viewModelScope
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import androidx.credentials.playservices.controllers.CredentialProviderBaseController
import androidx.credentials.playservices.controllers.identityauth.beginsignin.CredentialProviderBeginSignInController
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController
import androidx.credentials.exceptions.GetCredentialUnknownException
import com.google.android.gms.auth.api.identity.BeginSignInResult
import app.tariff.AccountViewModel
import app.tariff.DeletePhoneAccountJob
import app.tariff.StartSbpPaymentJob
import app.tariff.TariffOffer
import app.vpn.VpnConfigBinder
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import ru.calsatra.network.db.VpnConfigEntity
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import androidx.sqlite.SQLiteConnection
import androidx.compose.runtime.MutableState
import app.tariff.LoadState

/** Tells whether the sign-in request was cancelled. */
private object CallbackGuard { fun isCancelled(signal: CancellationSignal?) = CredentialProviderPlayServicesImpl.cancellationReviewer(signal) }

/** The error both sign-in controllers report when the hidden activity does not start. */
private const val SELECTOR_LAUNCH_FAILED = "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."

/** The deferred's result, or its failure, completes the future once the deferred is done. */
@OptIn(ExperimentalCoroutinesApi::class)
private fun completeFuture(future: CompletableFuture<Any?>, deferred: Deferred<Any?>, @Suppress("UNUSED_PARAMETER") cause: Throwable?) {
    // getCompleted throws the deferred's failure, and also throws if the deferred is not yet done,
    // so both cases end in completeExceptionally.
    try { future.complete(deferred.getCompleted()) } catch (t: Throwable) { future.completeExceptionally(t) }
}

/**
 * kind is fixed at construction and selects the branch of invoke for every call.
 */
class CallbackDispatcher(
    @JvmField val kind: Int,
    @JvmField val owner: Any?,
    @JvmField val payload: Any?,
) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        when (kind) {
            // Kind 0: the result is delivered to the callback on the owner executor, not on the
            // calling thread.
            0 -> {
                (owner as Executor).execute { (payload as CredentialManagerCallback<Any?, Any>).onResult(value) }
            }

            1 -> {
                // Kinds 1 and 2 share one path: unless cancelled, an intent for HiddenActivity
                // carries the controller's result receiver and the flow's pending intent, then
                // starts from the controller's context.
                val response = value as BeginSignInResult
                val cancellationSignal = owner as CancellationSignal?
                if (!CallbackGuard.isCancelled(cancellationSignal)) {
                    val controller = payload as CredentialProviderBeginSignInController
                    val intent = Intent((controller as CredentialProviderBaseController).context, HiddenActivity::class.java)
                    // The request tag differs by kind: BEGIN_SIGN_IN here, SIGN_IN_INTENT in kind
                    // 2.
                    controller.generateHiddenActivityIntent(controller.resultReceiver, intent, "BEGIN_SIGN_IN")
                    intent.putExtra("EXTRA_FLOW_PENDING_INTENT", response.pendingIntent)
                    try {
                        (controller as CredentialProviderBaseController).context.startActivity(intent)
                    } catch (e: Exception) {
                        // Cancellation is checked again after the failed start; a cancelled
                        // request gets no error callback.
                        if (!CallbackGuard.isCancelled(cancellationSignal)) {
                            // The error reaches the caller's callback on the controller's
                            // executor.
                            controller.executor.execute { controller.callback.onError(GetCredentialUnknownException(SELECTOR_LAUNCH_FAILED)) }
                        }
                    }
                }
            }

            2 -> {
                // Unlike kind 1, the value is the PendingIntent itself rather than a result object
                // that holds one.
                val result = value as PendingIntent
                val cancellationSignal = owner as CancellationSignal?
                if (!CallbackGuard.isCancelled(cancellationSignal)) {
                    val controller = payload as CredentialProviderGetSignInIntentController
                    val intent = Intent((controller as CredentialProviderBaseController).context, HiddenActivity::class.java)
                    controller.generateHiddenActivityIntent(controller.resultReceiver, intent, "SIGN_IN_INTENT")
                    intent.putExtra("EXTRA_FLOW_PENDING_INTENT", result)
                    try {
                        (controller as CredentialProviderBaseController).context.startActivity(intent)
                    } catch (e: Exception) {
                        if (!CallbackGuard.isCancelled(cancellationSignal)) {
                            controller.executor.execute { controller.callback.onError(GetCredentialUnknownException(SELECTOR_LAUNCH_FAILED)) }
                        }
                    }
                }
            }

            3 -> {
                val connection = value as SQLiteConnection
                // Kind 3: a null entity writes nothing; otherwise the row replaces any existing
                // row that conflicts on a unique constraint.
                val entity = payload as VpnConfigEntity?
                if (entity != null) {
                    // VpnConfigBinder must fill the 17 placeholders in the order of this column
                    // list; use closes the statement even when binding or step throws.
                    connection.prepare("INSERT OR REPLACE INTO `vpn_configs` (`id`,`name`,`host`,`serverKeyHex`,`tlsSpkiPinSha256`,`controlPlaneUrl`,`sortOrder`,`tunnelMode`,`selectedPackagesCsv`,`customRoutesCsv`,`killSwitchEnabled`,`tcpOnlyTransport`,`tcpAccelerator`,`dropUdp443`,`channelPortsCsv`,`streamWindowMb`,`chunkSize`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").use { statement ->
                        VpnConfigBinder.bind(statement, entity)
                        statement.step()
                    }
                }
            }

            4 -> {
                // Kind 4: the confirmation flag is cleared first, even when nothing launches
                // because the session or the deletion challenge is null.
                val code = value as String
                @Suppress("UNCHECKED_CAST")
                val launchConfirmation = payload as MutableState<Boolean>
                val viewModel = owner as AccountViewModel
                launchConfirmation.value = false
                val session = viewModel.state.value.session
                if (session != null) {
                    val challenge = viewModel.state.value.phoneDeletionChallenge
                    if (challenge != null) {
                        // busy is set and any old error cleared before the deletion job is
                        // launched with the entered code.
                        viewModel.state.update { st ->
                            st.copy(busy = true, error = null)
                        }
                        viewModel.viewModelScope.launch(block = DeletePhoneAccountJob(session, challenge, code, viewModel, null))
                    }
                }
            }

            5 -> {
                // Kind 5: only the plan code of the chosen offer is passed on to the payment job.
                val offer = value as TariffOffer
                val plan = offer.plan.code
                val viewModel = owner as AccountViewModel
                @Suppress("UNCHECKED_CAST")
                val openCheckout = payload as (String) -> Unit
                val current = viewModel.state.value
                val session = current.session
                // compareAndSet is evaluated last, so the flag is claimed only for a non-lifetime
                // session, and a second call while it is true does nothing.
                if (session != null &&
                    !session.premiumLifetime &&
                    viewModel.paymentStarting.compareAndSet(false, true)
                ) {
                    // Status polling is cancelled and the previous payment and messages cleared,
                    // with stage CREATING, before the new job starts.
                    viewModel.statusPollingTask?.cancel()
                    viewModel.state.update { st ->
                        st.copy(error = null, paymentMessage = null, paymentStage = LoadState.CREATING, payment = null)
                    }
                    viewModel.viewModelScope.launch(block = StartSbpPaymentJob(session, plan, viewModel, openCheckout, null))
                }
            }

            6 -> {
                // Kind 6: the value is the cancellation cause, only cast and allowed to be null.
                val delegate = owner as HandlerContext
                val task = payload as Runnable
                value as Throwable?
                // The delayed resume is taken off the handler once the continuation is cancelled.
                delegate.handler.removeCallbacks(task)
            }

            else -> {
                // Every other kind, negatives included, completes the future from the deferred;
                // the cause argument is ignored.
                @Suppress("UNCHECKED_CAST")
                return completeFuture(
                    owner as CompletableFuture<Any?>,
                    payload as Deferred<Any?>,
                    value as Throwable?,
                )
            }
        }
        return Unit
    }

}
