/*
 * Runs one deferred action chosen by kind, casting target and payload to the types that kind
 * expects. Some kinds deliver credential results through an executor. Others run onboarding steps
 * for vendor background settings and the notification permission, act on an AccountViewModel for
 * devices, tariffs and payments, clear a text draft, or finish a broadcast result. Kinds 4 and 5
 * store their callback in the activity's pending result fields before launching a screen, and
 * clear it and call it directly when nothing launches. Kind 5 takes another ActionRunner as its
 * callback, so these steps can be chained.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.reliability

import app.tariff.AccountViewModel
import app.tariff.ConsumerUiState
import app.tariff.LoadState
import app.tariff.pollPayment
import app.tariff.removeDevice
import app.tariff.TariffOffer
import android.content.BroadcastReceiver
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import account.api.AccountDevice
import androidx.compose.runtime.MutableState
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialResponse
import androidx.credentials.playservices.controllers.identityauth.beginsignin.CredentialProviderBeginSignInController
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import main.PendingResultCallback
import ru.calsatra.network.MainActivity
import app.controlplane.OemProfiles
import app.controlplane.SessionStores

/**
 * If kind does not match the real types of target and payload, invoke throws ClassCastException;
 * any kind above 12 falls into the broadcast branch.
 */
class ActionRunner(val kind: Int, val target: Any, val payload: Any?) : () -> Unit {

    /**
     * This constructor only reorders its arguments, and it requires target to be a one-argument
     * function.
     */
    constructor(payload: Any?, target: Function1<*, *>, kind: Int) : this(kind, target, payload)

    override fun invoke() {
        when (kind) {
            // The Ref's element is read when invoke runs, not when the runner is built, so later
            // changes to the shared reference are seen.
            0 -> (target as (Any?) -> Unit).invoke((payload as Ref.ObjectRef<*>).element)
            // The credential callback receives a null result, posted on the given executor.
            1 -> (target as Executor).execute { (payload as CredentialManagerCallback<Any?, Any>).onResult(null) }
            // Kinds 2 and 3 deliver the same response through the controller's own executor and
            // callback.
            2 -> (target as CredentialProviderBeginSignInController).executor.execute {
                (target as CredentialProviderBeginSignInController).callback.onResult(payload as GetCredentialResponse)
            }
            3 -> (target as CredentialProviderGetSignInIntentController).executor.execute {
                (target as CredentialProviderGetSignInIntentController).callback.onResult(payload as GetCredentialResponse)
            }
            4 -> {
                /* Shows the vendor background-settings prompt once per manufacturer family. */
                val main = target as MainActivity
                val profile = OemProfiles.forManufacturer(Build.MANUFACTURER)
                val prefs = main.getSharedPreferences("calsatra_background_reliability", Context.MODE_PRIVATE)
                val promptToken = "${profile.family}:onboarding-v2"
                // The stored token includes the manufacturer family, so a device in a different
                // family is prompted again. A matching token yields no candidates, and the
                // callback runs at once.
                val alreadyPromptedForDevice = prefs.getString("prompt_token", null) == promptToken
                val candidates = if (alreadyPromptedForDevice) emptyList() else SessionStores.getVendorSettingsIntents(main)
                val callback = payload as PendingResultCallback
                /* The first vendor settings screen that launches without error is used. */
                if (candidates.isEmpty()) { callback.invoke() } else {
                    // The callback is stored before launching so that a result from the settings
                    // screen can reach it, and it is cleared below if no launch succeeds.
                    main.pendingLauncherResult = callback
                    // firstOrNull stops at the first launch that does not throw, so once one
                    // succeeds the remaining candidates are not tried.
                    val launched = candidates.firstOrNull { step ->
                        runCatching { main.settingsLauncher.launch(step.intent) }
                            .isSuccess
                    }
                    if (launched == null) {
                        main.pendingLauncherResult = null
                        callback.invoke()
                        return
                    }
                    // The token is written only after a successful launch, so when every launch
                    // fails the prompt is tried again next time.
                    val profileAfterPrompt = OemProfiles.forManufacturer(Build.MANUFACTURER)
                    prefs.edit()
                        .putString("prompt_token", "${profileAfterPrompt.family}:onboarding-v2")
                        .apply()
                    // The instruction shown is the one for the candidate that actually launched.
                    Toast.makeText(
                        main,
                        launched.instruction,
                        Toast.LENGTH_LONG,
                    ).show()
                }
            }
            5 -> { /* Requests POST_NOTIFICATIONS on Android 13+ when it is not granted yet; otherwise continues right away. */
                val main = target as MainActivity
                val proceed = when {
                    // proceed is true only on API 33+ when the permission is still missing.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> main.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED
                    else -> false
                }
                val callback = payload as ActionRunner
                when {
                    // If launching the permission request throws, the pending callback is cleared
                    // and run immediately so the chain still continues.
                    proceed -> { main.pendingPermissionResult = callback
                        runCatching { main.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS")}.onFailure { main.pendingPermissionResult = null ;callback.invoke()
                        }
                    }
                    else -> callback.invoke()
                }
            }
            // Only the device id is passed on, not the whole device.
            6 -> (target as ((String) -> Unit)).invoke((payload as AccountDevice).id)
            7 -> {
                /* Revokes one of the linked devices; the current device is never revoked here. */
                val store = target as AccountViewModel
                val device = payload as AccountDevice
                // Without a session nothing happens. Otherwise busy is set and any error is
                // cleared before removeDevice runs.
                val session = store.state.value.session
                when {
                    session != null && !device.isCurrent -> { store.state.update { it.copy(busy = true, error = null) }
                        removeDevice(session, device, store)
                    }
                }
            }
            8 -> {
                val draft = payload as MutableState<String>
                // Example: a draft of " 123 " with target "123" is cleared, while "1234" is left
                // as it is.
                if (draft.value.trim() == target as String) {
                    draft.value = ""
                }
            }
            9 -> {
                val state = payload as ConsumerUiState
                (target as AccountViewModel).navigateTo(state.tariffsBackPage)
            }
            // A null offer is ignored, and the function is called only for a present offer.
            10 -> {
                (payload as TariffOffer?)?.let{ (target as (TariffOffer) ->Unit ).invoke(it)}
            }
            11 -> { /* Selects a plan unless a payment is being created or awaited. */
                val planCode = (payload as TariffOffer).plan.code
                val store = target as AccountViewModel
                // The selection is ignored while paymentStage is CREATING or WAITING. Otherwise a
                // COMPLETED stage is kept and every other stage resets to IDLE, along with the
                // message.
                if (store.state.value.paymentStage !in setOf(LoadState.CREATING, LoadState.WAITING)) {
                    store.state.update {
                        it.copy(
                            paymentStage = if (it.paymentStage == LoadState.COMPLETED) LoadState.COMPLETED else LoadState.IDLE,
                            paymentMessage = null,
                            selectedPlanCode = planCode,
                        )
                    }
                }
            }
            // The checkout link opens only when the session, the payment and its checkoutUrl are
            // all present.
            12 -> {
                val store = payload as AccountViewModel
                val openLink = target as ((String) -> Unit)
                val session = store.state.value.session
                val payment = store.state.value.payment
                val url = payment?.checkoutUrl
                if (session != null && payment != null && url != null) {
                    openLink(url)
                    // Only a STALLED payment restarts polling. The previous polling job is
                    // cancelled before the new one is stored, so the replaced job stops.
                    if (store.state.value.paymentStage == LoadState.STALLED) {
                        store.state.update { it.copy(paymentStage = LoadState.WAITING, paymentMessage = null) }
                        val deviceToken = session.deviceToken
                        val paymentId = payment.id
                        store.statusPollingTask?.cancel()
                        store.statusPollingTask = store.viewModelScope.launch { pollPayment(store, deviceToken, paymentId) }
                    }
                }
            }
            else -> {
                /* Finishes the pending broadcast only once. */
                val shouldFinish = (target as AtomicBoolean).compareAndSet(false, true)
                // compareAndSet lets only the first call sharing this flag finish the
                // PendingResult, and any later call does nothing.
                when {
                    shouldFinish -> {
                        (payload as BroadcastReceiver.PendingResult).finish()
                    }
                }
            }
        }
    }

}
