/*
 * Holds the consumer account screen state in one StateFlow and drives it from account API calls,
 * local credential stores and the tunnel's connection state. On creation it either refreshes a
 * stored session or registers the device, loads the enabled sign-in methods and starts watching
 * the tunnel, refreshing the account on each CONNECTED state. Each public action checks the
 * current session and guard flags, then starts a coroutine in viewModelScope, mostly through a
 * task object; the private overloads with the same names do the plain request, persist the result
 * and update state. Whenever a fresh session arrives, it is written to the stores before state is
 * updated, and a tier change restarts a running tunnel.
 */
package app.tariff

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import account.api.AccountSession
import account.api.AccountStore
import account.api.ApiException
import account.api.CalsaTraApi
import account.api.SupportTicket
import app.controlplane.ConnectionState
import app.controlplane.OemProfiles
import app.controlplane.SessionStores
import app.controlplane.VpnConfig
import app.controlplane.VpnSessionState
import app.controlplane.VpnStateFlows
import app.main.MainActivityCallback
import app.main.MainActivityResultCallback
import app.main.MainActivityTask
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import ru.calsatra.network.BootReceiver
import ru.calsatra.network.vpn.CalsaTraNetworkService

class AccountViewModel(
  app: Application,
) : AndroidViewModel(app) {
  /**
   * The session is read synchronously, so the first state already says whether the user has an
   * account. The onboarding flag is true only with a session and a stored prompt token other than
   * the vendor profile family plus ":onboarding-v2".
   */
  val state =
    MutableStateFlow(
      AccountStore.loadAccountSession(app).let { session ->
        ConsumerUiState(
          session = session,
          // The background-access onboarding is shown once per device vendor profile.
          showBackgroundOnboarding =
            session != null &&
              OemProfiles.forManufacturer(Build.MANUFACTURER).let { profile ->
                app.getSharedPreferences("calsatra_background_reliability", Context.MODE_PRIVATE)
                  .getString("prompt_token", null) != profile.family + ":onboarding-v2"
              },
        )
      }
    )
  /**
   * Read-only view for the UI; only this class writes through the mutable state.
   */
  val uiState: StateFlow<ConsumerUiState> = state.asStateFlow()

  /**
   * Both flows come straight from the process-wide VpnStateFlows, so every screen sees the same
   * tunnel state and statistics.
   */
  val connectionStatus: StateFlow<ConnectionState?> = VpnStateFlows.connectionState
  val connectionInfo: StateFlow<VpnSessionState?> = VpnStateFlows.statsFlow

  /**
   * Set with compareAndSet in openSupport so only one support load runs at a time; the private
   * openSupport clears it in its finally block whatever the outcome.
   */
  val supportRequested = AtomicBoolean(false)
  /**
   * Same single-flight guard for syncSubscription; while it is true, further sync calls return
   * without a request.
   */
  val subscriptionSyncRequested = AtomicBoolean(false)

  /**
   * The credential waiting for startAuth; cleared after a successful sign-in and on logout.
   */
  var pendingAuth: AuthCredential? = null
  var statusPollingTask: Job? = null
  /**
   * A Google nonce that, when it matches an incoming token, marks that token as an account
   * deletion rather than a sign-in.
   */
  var pendingGoogleNonce: String? = null

  /**
   * Callbacks installed from outside; onCleared drops every one of them so a cleared model keeps
   * no reference to them.
   */
  var startConnection: MainActivityCallback? = null
  var launchGoogleSignIn: MainActivityCallback? = null
  var onReset: MainActivityTask? = null
  @JvmField
  var openBackgroundSettings: MainActivityTask? = null
  @JvmField
  var openVpnSettings: MainActivityTask? = null
  @JvmField
  var openPrivacyPolicy: MainActivityTask? = null
  @JvmField
  var openTerms: MainActivityTask? = null

  var onPaymentResult: MainActivityResultCallback? = null

  // The step to run once VpnService consent comes back (set by MainActivityAction, run on the result).
  var pendingCallback: (() -> Unit)? = null

  /**
   * Reset by cancelPaymentWait, which lets a new payment start after the wait is abandoned.
   */
  val paymentStarting = AtomicBoolean(false)

  init {
    // The branch uses the session read synchronously in the initializer, so refresh and
    // registration never both run at start.
    if (state.value.session != null) {
      refreshAccount()
    } else {
      viewModelScope.launch { registerDevice() }
    }
    // The sign-in screen offers only the methods the service has turned on.
    viewModelScope.launch { FetchResultAction(this@AccountViewModel).run() }
    // Runs for as long as viewModelScope lives; the collect never completes on its own.
    viewModelScope.launch { observeConnectionState() }
  }

  /**
   * Failures only set the error text; cancellation is rethrown so clearing the model stops the
   * request instead of reporting it.
   */
  private suspend fun registerDevice() {
    try {
      val session = CalsaTraApi.registerDevice(getApplication<Application>())
      // Persisted before state changes, so the UI never shows a session that the stores do not
      // hold yet.
      persistAccount(session)
      state.update { it.copy(session = session) }
    } catch (error: CancellationException) {
      throw error
    } catch (error: Exception) {
      state.update { it.copy(error = errorMessage(error)) }
    }
  }

  private suspend fun observeConnectionState() {
    // StateFlow skips equal values, so a refresh runs once per change into CONNECTED, not for
    // every collection.
    connectionStatus.collect { state ->
      if (state == ConnectionState.CONNECTED) refreshAccount()
    }
  }

  /**
   * An ISO-8601 offset timestamp comes out as day.month.year with two-digit day and month; any
   * string that fails to parse yields the fixed fallback phrase instead of throwing.
   */
  fun formatDate(value: String): String =
    runCatching { OffsetDateTime.parse(value).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) }
      .getOrDefault("начала следующего месяца")

  /**
   * The key and token go both into the account store and under the profile id "calsatra-consumer",
   * which is the id buildVpnConfig gives the tunnel.
   */
  fun persistAccount(session: AccountSession) {
    AccountStore.saveAccountSession(getApplication<Application>(), session)
    SessionStores.saveClientAccessKey(getApplication<Application>(), "calsatra-consumer", session.clientAccessKey)
    SessionStores.saveControlPlaneToken(getApplication<Application>(), "calsatra-consumer", session.deviceToken)
  }

  // Polls the payment every 3 s, up to 100 times; gives up after 5 failed requests in a row.
  suspend fun pollPaymentStatus(paymentId: String, token: String) {
    // Counts consecutive failures only; a successful request sets it back to 0.
    var failures = 0
    repeat(100) {
      // The delay comes before each request, so the first check is 3 s after the call and the full
      // run lasts about 300 s.
      delay(3000L)
      val payment =
        try {
          CalsaTraApi.getPayment(token, paymentId).also { failures = 0 }
        } catch (error: CancellationException) {
          throw error
        } catch (error: Exception) {
          // Example: requests 1 to 4 fail, 5 succeeds and resets the count; only five failures in
          // a row reach this branch and end polling.
          if (++failures >= 5) {
            state.update {
              it.copy(
                paymentStage = LoadState.STALLED,
                paymentMessage = "Нет связи с сервером. Проверим снова, когда откроете счёт.",
              )
            }
            return
          }
          // A failed request below the limit gives null, which skips the status check and goes on
          // to the next round.
          null
        }
      if (payment != null) {
        state.update { it.copy(payment = payment) }
        // Status is lowercased with Locale.ROOT so the match does not depend on the device
        // language; any status not listed, such as a pending one, keeps polling.
        when (payment.status.lowercase(Locale.ROOT)) {
          "completed" -> {
            state.update { it.copy(paymentStage = LoadState.COMPLETED) }
            // The subscription sync runs silently here, with showErrorMessage false, so a failed
            // sync after a paid payment shows no error.
            syncSubscription(false)
            return
          }
          "errored", "refunded", "rejected", "error", "cancelled" -> {
            state.update {
              it.copy(paymentStage = LoadState.FAILED, paymentMessage = "Платёж не прошёл. Попробуйте ещё раз.")
            }
            return
          }
        }
      }
    }
    // Reached only when all 100 rounds end without a terminal status or five failures in a row.
    state.update {
      it.copy(
        paymentStage = LoadState.STALLED,
        paymentMessage = "Банк ещё не подтвердил оплату. Счёт действует — откройте его снова.",
      )
    }
  }

  // Restarts an active tunnel when the account moved to another tier.
  fun handleAccountUpdate(previous: AccountSession, updated: AccountSession) {
    // Only the tier matters: changes to other session fields never restart the tunnel.
    if (tierOf(previous) != tierOf(updated)) {
      val connection = VpnStateFlows.connectionState.value
      // Any state outside these four, such as disconnected, leaves the tunnel alone; the new tier
      // then applies on the next connect.
      if (
        listOf(
          ConnectionState.CONNECTED,
          ConnectionState.CONNECTING,
          ConnectionState.HANDSHAKING,
          ConnectionState.RECONNECTING,
        ).contains(connection)
      ) {
        // The config is built from the updated session, so the restart already asks for the new
        // tier.
        startVpn(getApplication<Application>(), buildVpnConfig(updated))
      }
    }
  }

  fun buildVpnConfig(session: AccountSession): VpnConfig {
    // The display name follows tierOf, so any tier other than premium is named as the free plan.
    val name = if (tierOf(session) == "premium") "Nimbus Premium" else "Nimbus Free"
    // The id matches the one persistAccount saves credentials under, which lets the service find
    // the stored key and token for this profile.
    return VpnConfig(
      id = "calsatra-consumer",
      name = name,
      host = "",
      clientAccessKey = session.clientAccessKey,
      controlPlaneUrl = "https://api.nimbus.example",
      controlPlaneClientToken = session.deviceToken,
      requestedServerTier = tierOf(session),
      killSwitchEnabled = true,
      tcpOnlyTransport = false,
      tcpAccelerator = false,
    )
  }

  /**
   * Only the exact string "premium" counts as premium; every other value, including a different
   * case, maps to "free".
   */
  fun tierOf(session: AccountSession): String =
    if (session.entitlementTier == "premium") "premium" else "free"

  fun startVpn(context: Context, config: VpnConfig) {
    val id = config.id
    // The credentials are stored under the config id before the service starts, so the service can
    // read them as soon as it runs.
    SessionStores.saveClientAccessKey(context, id, config.clientAccessKey)
    SessionStores.saveControlPlaneToken(context, id, config.controlPlaneClientToken)
    VpnStateFlows.setActiveProfileId(id)
    context.startForegroundService(SessionStores.buildVpnServiceIntent(context, config))
  }

  companion object {
  /**
   * Lives in the companion so it needs only an Application and can be called without a model
   * instance.
   */
  fun stopVpn(application: Application) {
    try {
      // Failing to clear the saved last connection is logged and does not stop the shutdown.
      application.getSharedPreferences("calsatra_last_connection", Context.MODE_PRIVATE).edit().clear().apply()
    } catch (error: Exception) {
      Log.e("LastConnectionStore", "clear failed: ${error.message}")
    }
    // Clearing the auto-start profile and the active id before sending the stop keeps the tunnel
    // from being brought back at boot.
    BootReceiver.setAutoStartProfile(application, null)
    VpnStateFlows.setActiveProfileId(null)
    // The UI shows disconnecting at once, before the service reacts to the stop action.
    VpnStateFlows.connectionState.value = ConnectionState.DISCONNECTING
    val intent =
      Intent(application, CalsaTraNetworkService::class.java).setAction("ru.calsatra.network.action.STOP")
    // The stop request goes through startForegroundService with the STOP action; if that call
    // throws, the fallback below runs.
    runCatching { application.startForegroundService(intent) }
      .onFailure {
        // The service could not be reached, so stop it directly and mark the tunnel as down.
        application.stopService(intent)
        VpnStateFlows.setConnectionState(ConnectionState.DISCONNECTED)
      }
  }

  /**
   * Order matters: GetCredentialCancellationException is a subclass of GetCredentialException, so
   * it must be checked first to get its own message.
   */
  fun errorMessage(error: Throwable): String =
    when (error) {
      is GetCredentialCancellationException -> "Вход через Google не завершён"
      is GetCredentialException ->
        "Google не смог открыть выбор аккаунта. Проверьте аккаунт и обновление Google Play Services"
      is ApiException -> error.message ?: "Ошибка сервиса"
      is UnknownHostException -> "Нет соединения с сервисом Nimbus"
      is SocketTimeoutException -> "Сервис не ответил вовремя"
      else -> error.message?.takeUnless { it.isBlank() } ?: "Операция не выполнена"
    }
  }

  /**
   * Dropping the callbacks here keeps a cleared model from holding on to whatever installed them.
   */
  override fun onCleared() {
    pendingAuth = null
    startConnection = null
    launchGoogleSignIn = null
    onReset = null
    openBackgroundSettings = null
    openVpnSettings = null
    openPrivacyPolicy = null
    openTerms = null
    onPaymentResult = null
    pendingCallback = null
  }

  fun logout() {
    val application = getApplication<Application>()
    // Removes the account's secrets, its preferences, and the per-profile credentials and server
    // assignment saved for "calsatra-consumer".
    AccountStore.secretStore.removeSecret(application, "device_token")
    AccountStore.secretStore.removeSecret(application, "client_access_key")
    application.applicationContext
      .getSharedPreferences("calsatra_consumer_account", Context.MODE_PRIVATE).edit().clear().apply()
    SessionStores.CLIENT_CREDENTIALS.removeSecret(getApplication<Application>(), "calsatra-consumer")
    SessionStores.CONTROL_PLANE_CREDENTIALS.removeSecret(getApplication<Application>(), "calsatra-consumer")
    getApplication<Application>().applicationContext
      .getSharedPreferences("calsatra_control_plane_assignments", Context.MODE_PRIVATE).edit()
      .remove("calsatra-consumer").apply()
    pendingAuth = null
    pendingGoogleNonce = null
    onReset?.invoke()
    // The new state keeps only the sign-in methods already fetched, so the sign-in screen needs no
    // second request.
    state.value = ConsumerUiState(authenticationMethods = state.value.authenticationMethods)
    // A fresh device registration follows immediately, so the app gets a new anonymous session
    // after sign-out.
    viewModelScope.launch { registerDevice() }
  }

  fun clearSupportTicket() = state.update { it.copy(openTicket = null) }

  fun onGoogleIdToken(idToken: String, nonce: String) {
    // A matching nonce with no session drops the token without any request.
    if (pendingGoogleNonce == nonce) {
      // The token confirms the account deletion that GoogleLinkTask asked Google for.
      val sess = state.value.session
      if (sess != null) {
        state.update { it.copy(busy = true, error = null) }
        viewModelScope.launch { deleteAccountJob(sess, idToken, nonce, this@AccountViewModel) }
      }
      return
    }
    // Any other nonce is treated as a sign-in; startAuth then runs with no server tier chosen.
    pendingAuth = GoogleCredential(idToken, nonce)
    startAuth(null)
  }

  private fun linkGoogleAccount(sess: AccountSession, idToken: String, nonce: String) {
    // The token belongs to a link request for the current account.
    viewModelScope.launch {
      try {
        // The link request sends the current device token; the returned session replaces the old
        // one in the stores and state.
        val linked = CalsaTraApi.linkGoogle(sess, idToken, nonce)
        persistAccount(linked)
        state.update { it.copy(session = linked, busy = false) }
        // Compared against the session before linking, so a tier change from the link restarts a
        // running tunnel.
        handleAccountUpdate(sess, linked)
      } catch (error: CancellationException) {
        throw error
      } catch (error: Exception) {
        state.update { it.copy(busy = false, error = errorMessage(error)) }
      }
    }
  }

  /**
   * Adapts the API's linkGoogle, which takes the device token as its last argument, to take the
   * whole session.
   */
  private suspend fun CalsaTraApi.linkGoogle(sess: AccountSession, idToken: String, nonce: String): AccountSession =
    linkGoogle(idToken, nonce, sess.deviceToken)

  fun clearError() = state.update { it.copy(error = null) }

  fun loadPlans() {
    // The flag is set before the coroutine starts, so a second call during a load returns here
    // instead of loading twice.
    if (state.value.tariffsLoading) return
    state.update { it.copy(tariffsLoading = true, tariffsError = null) }
    viewModelScope.launch { TariffLoadTask(this@AccountViewModel).run() }
  }

  // The plain load: the catalog as the service gives it, without the selection rule of TariffLoadTask.
  private fun fetchPlans() {
    viewModelScope.launch {
      try {
        val tariffs = CalsaTraApi.getTariffs()
        state.update { it.copy(tariffs = tariffs, tariffsLoading = false) }
      } catch (error: CancellationException) {
        throw error
      } catch (error: Exception) {
        state.update { it.copy(tariffsLoading = false, tariffsError = errorMessage(error)) }
      }
    }
  }

  fun openTariffs(returnPage: Page?) {
    // With no return page given, back from tariffs leads to the home page.
    setBackTarget(returnPage ?: Page.HOME)
  }

  fun setBackTarget(returnPage: Page) {
    state.update { it.copy(tariffsBackPage = returnPage) }
    // Through navigateTo, this also loads the plans if none are held and starts a subscription
    // sync with errors shown.
    navigateTo(Page.TARIFFS)
  }

  fun startAuth(selectedServerTier: String?) {
    // Returns silently when no credential is pending, with no busy flag or error set.
    val credential = pendingAuth ?: return
    // Replacement devices from an earlier attempt are cleared, so a new attempt starts from an
    // empty list.
    state.update { it.copy(busy = true, error = null, replacementDevices = emptyList()) }
    viewModelScope.launch { DeviceSetupTask(credential, this@AccountViewModel, selectedServerTier).run() }
  }

  private fun startAuth(credential: AuthCredential, selectedServerTier: String?) {
    viewModelScope.launch {
      try {
        val session = CalsaTraApi.signIn(credential, selectedServerTier)
        persistAccount(session)
        // Cleared only on success, so a failed attempt can be retried with the same credential.
        pendingAuth = null
        state.update { it.copy(session = session, busy = false) }
      } catch (error: CancellationException) {
        throw error
      } catch (error: Exception) {
        state.update { it.copy(busy = false, error = errorMessage(error)) }
      }
    }
  }

  // The sign-in call with the credential's own request; the server tier goes as its last argument.
  private suspend fun CalsaTraApi.signIn(credential: AuthCredential, selectedServerTier: String?): AccountSession =
    when (credential) {
      is GoogleCredential -> googleSignIn(getApplication(), credential.idToken, credential.nonce, selectedServerTier)
      is PhoneCredential -> phoneSignIn(getApplication(), credential.challengeId, credential.code, selectedServerTier)
    }

  fun refreshAccount() {
    // Without a session there is nothing to refresh, so the call does nothing.
    val sess = state.value.session ?: return
    viewModelScope.launch { RefreshAccountAction(sess, this@AccountViewModel).run() }
  }

  private fun refreshAccount(sess: AccountSession) {
    viewModelScope.launch {
      try {
        val fresh = CalsaTraApi.getAccount(sess)
        // A sign-out while the request ran keeps its signed-out state and store.
        if (state.value.session?.accountId != sess.accountId) return@launch
        persistAccount(fresh)
        state.update { it.copy(session = fresh) }
        handleAccountUpdate(sess, fresh)
      } catch (error: CancellationException) {
        throw error
      } catch (error: Exception) {
        state.update { it.copy(error = errorMessage(error)) }
      }
    }
  }

  // The account status merged into the stored session, as RefreshAccountAction does.
  private suspend fun CalsaTraApi.getAccount(sess: AccountSession): AccountSession {
    // The request uses the device token from the session passed in, not whatever session state
    // holds by now.
    val status = getAccountStatus(sess.deviceToken)
    // Merged only while the account is still the shown one; after a sign-out the callers drop the result.
    if (state.value.session?.accountId == sess.accountId) AccountStore.updateAccountStatus(getApplication(), status)
    // The stored session is read back after the merge; if the store holds none, the passed session
    // is returned unchanged.
    return AccountStore.loadAccountSession(getApplication()) ?: sess
  }

  fun syncSubscription(showErrorMessage: Boolean) {
    val sess = state.value.session ?: return
    // compareAndSet lets only the first caller through while a sync is in flight; others return
    // without a request.
    if (!subscriptionSyncRequested.compareAndSet(false, true)) return
    viewModelScope.launch { LoadAccountTask(sess, this@AccountViewModel, showErrorMessage).run() }
  }

  private fun syncSubscription(sess: AccountSession, showErrorMessage: Boolean) {
    viewModelScope.launch {
      try {
        val fresh = CalsaTraApi.getAccount(sess)
        if (state.value.session?.accountId != sess.accountId) return@launch
        persistAccount(fresh)
        state.update { it.copy(session = fresh) }
        handleAccountUpdate(sess, fresh)
      } catch (error: CancellationException) {
        throw error
      } catch (error: Exception) {
        // With showErrorMessage false, a failed sync leaves the error text alone.
        if (showErrorMessage) {
          state.update { it.copy(error = errorMessage(error)) }
        }
      } finally {
        subscriptionSyncRequested.set(false)
      }
    }
  }

  fun openSupport() {
    val sess = state.value.session ?: return
    if (!supportRequested.compareAndSet(false, true)) return
    // The ticket list is reloaded, and the open ticket too when there is one.
    val ticketId = state.value.openTicket?.id
    viewModelScope.launch { SyncAccountTask(sess, ticketId, this@AccountViewModel).run() }
  }

  private fun openSupport(sess: AccountSession, ticketId: String?) {
    viewModelScope.launch {
      try {
        val ticket = CalsaTraApi.getSupportTicket(sess, ticketId)
        state.update { it.copy(openTicket = ticket) }
      } catch (error: CancellationException) {
        throw error
      } catch (error: Exception) {
        state.update { it.copy(error = errorMessage(error)) }
      } finally {
        supportRequested.set(false)
      }
    }
  }

  /**
   * With no ticket id there is no request and the result is null, which clears the open ticket in
   * state.
   */
  private suspend fun CalsaTraApi.getSupportTicket(sess: AccountSession, ticketId: String?): SupportTicket? =
    ticketId?.let { getSupportTicket(it, sess.deviceToken) }

  fun navigateTo(page: Page) {
    // Each navigation clears the error shown on the previous page.
    state.update { it.copy(page = page, error = null) }
    // Account-related pages refresh the session each time they open.
    if (listOf(Page.SETTINGS, Page.PROFILE, Page.DEVICES, Page.SECURITY).contains(page)) {
      refreshAccount()
    }
    if (page == Page.SUPPORT) {
      openSupport()
    }
    if (page == Page.TARIFFS) {
      // Plans load only when none are held yet, but the subscription syncs on every visit with
      // errors shown.
      if (state.value.tariffs.isEmpty()) loadPlans()
      syncSubscription(true)
    }
  }

  // Stops waiting for the bank: the poll ends and the payment screen returns to plan choice.
  fun cancelPaymentWait() {
    // Cancelling the job ends pollPaymentStatus during its delay or request; the payment record
    // stays in state.
    statusPollingTask?.cancel()
    statusPollingTask = null
    paymentStarting.set(false)
    state.update { it.copy(paymentStage = LoadState.IDLE, paymentMessage = null) }
  }

  /**
   * Unlike cancelPaymentWait, this also drops the payment record and does not touch the polling
   * job.
   */
  fun finishPayment() = state.update { it.copy(paymentStage = LoadState.IDLE, payment = null, paymentMessage = null) }

  // The connect button: the account and its quota are checked before the tunnel starts.
  fun connect() {
    val sess = state.value.session ?: return
    // busy is set before the task starts so the button shows the check in progress; with no
    // session nothing happens.
    state.update { it.copy(busy = true, error = null) }
    viewModelScope.launch { ActivateAccountTask(sess, this@AccountViewModel).run() }
  }

  fun cancelPhoneSignIn() = state.update { it.copy(phoneChallenge = null, error = null) }

  // Ends the background-work onboarding; it is shown again only for another vendor family.
  fun dismissBackgroundOnboarding() {
    // Writes the same family plus ":onboarding-v2" token that the initial state compares with, so
    // the onboarding stays hidden on this device from then on.
    val profile = OemProfiles.forManufacturer(Build.MANUFACTURER)
    getApplication<Application>().getSharedPreferences("calsatra_background_reliability", Context.MODE_PRIVATE)
      .edit().putString("prompt_token", "${profile.family}:onboarding-v2").apply()
    state.update { it.copy(showBackgroundOnboarding = false) }
  }
}
