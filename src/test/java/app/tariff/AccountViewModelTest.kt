/*
 * Each test builds a view model on the application, waits for it to register a device, then signs
 * in with an ID token issued by IdTokens for a fresh server nonce. StubServer switches let a test
 * fail, stall or complete payments and make the service unavailable. Progress is observed only
 * through vm.state, with until turning the main looper until the expected value appears.
 */
package app.tariff

import account.api.CalsaTraApi
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Looper
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.controlplane.OemProfiles
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.Duration
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.AccountService
import stubs.IdTokens
import stubs.StubServer

// The view model's rules against the stand-in server: payment stages, error texts, device limit, onboarding token,
// a sign-out during a refresh.
@RunWith(AndroidJUnit4::class)
class AccountViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        StubServer.ensureStarted()
        StubServer.reset()
    }

    // Runs the main looper (3 s of its clock a turn, the poll interval) until the condition holds.
    private fun until(what: String, condition: () -> Boolean) {
        // Wall-clock limit of 15 s; check throws IllegalStateException carrying what once it
        // passes.
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            Thread.sleep(20)
        }
    }

    // A Google ID token for a fresh server nonce, handed to the view model as the activity does.
    private fun googleSignIn(vm: AccountViewModel, email: String) {
        until("registration") { vm.state.value.session != null } // one that lands after sign-in would detach the device
        // The nonce is fetched from the server before the token is issued, and that same nonce
        // goes with the token to the view model.
        val nonce = runBlocking { CalsaTraApi.googleNonce() }.value
        vm.onGoogleIdToken(IdTokens.issue(AccountService.CLIENT_ID, nonce, email, "User"), nonce)
    }

    private fun signedIn(email: String): AccountViewModel =
        AccountViewModel(app).also { vm ->
            googleSignIn(vm, email)
            // Waits for a session with this email, not merely any session, since one already
            // exists after registration.
            until("sign-in") { vm.state.value.session?.email == email }
        }

    @Test
    fun paymentStatusMapsToStages() {
        val vm = signedIn("payer@example.com")
        val session = vm.state.value.session!!
        val opened = mutableListOf<String>()
        fun pay() {
            // Each payment launches StartSbpPaymentJob in the view model's scope; the callback
            // collects what it opened, so three payments must open three times.
            vm.viewModelScope.launch(block = StartSbpPaymentJob(session, "android-1m", vm, { opened += it }, null))
            until("waiting") { vm.state.value.paymentStage == LoadState.WAITING }
        }
        pay()
        // A rejection gives FAILED with a retry text; unavailability gives STALLED rather than
        // failed; completion gives COMPLETED only once the refreshed session shows premium.
        StubServer.rejectPayment(null)
        until("failed") { vm.state.value.paymentStage == LoadState.FAILED }
        assertEquals("Платёж не прошёл. Попробуйте ещё раз.", vm.state.value.paymentMessage)
        pay()
        StubServer.setUnavailable(true)
        until("stalled") { vm.state.value.paymentStage == LoadState.STALLED }
        // Availability is restored before the third payment so it can go through.
        StubServer.setUnavailable(false)
        pay()
        StubServer.completePayment(null)
        until("completed and synced") {
            vm.state.value.paymentStage == LoadState.COMPLETED && vm.state.value.session?.entitlementTier == "premium"
        }
        assertEquals(3, opened.size)
    }

    @Test
    fun errorTexts() {
        // Unknown host, timeout and a cancelled Google sign-in each have their own text; an
        // exception with a blank message gets the generic one.
        assertEquals("Нет соединения с сервисом Nimbus", AccountViewModel.errorMessage(UnknownHostException("api")))
        assertEquals("Сервис не ответил вовремя", AccountViewModel.errorMessage(SocketTimeoutException()))
        assertEquals("Вход через Google не завершён", AccountViewModel.errorMessage(GetCredentialCancellationException()))
        assertEquals("Операция не выполнена", AccountViewModel.errorMessage(IllegalStateException(" ")))
        val vm = signedIn("down@example.com")
        // Waits for the post-sign-in refresh to fill the device list, so the error below comes
        // from the outage rather than from sign-in.
        until("refresh after sign-in") { vm.state.value.devices.isNotEmpty() }
        StubServer.setUnavailable(true)
        vm.navigateTo(Page.SETTINGS)
        until("refresh error") { vm.state.value.error != null }
        // The unavailable server's 503 is shown with its status code.
        assertEquals("Сервис временно недоступен (HTTP 503)", vm.state.value.error)
        // The tariffs page syncs the subscription and shows its failure (the navigation cleared the last one).
        vm.navigateTo(Page.TARIFFS)
        until("sync error") { vm.state.value.error != null }
        assertEquals("Сервис временно недоступен (HTTP 503)", vm.state.value.error)
    }

    @Test
    fun signOutDuringARefreshKeepsTheSignedOutState() {
        val vm = signedIn("gone@example.com")
        val old = vm.state.value.session!!
        runBlocking {
            // The refresh's first request is out when the user signs out; signing out on another thread
            // holds the new registration on the main looper until the refresh has ended.
            launch(start = CoroutineStart.UNDISPATCHED) { RefreshAccountAction(old, vm).run() }
            withContext(Dispatchers.IO) { vm.logout() }
        }
        // The late refresh must not restore the old session; the next registration then yields a
        // different account.
        assertNull(vm.state.value.session)
        until("new registration") { vm.state.value.session != null }
        assertNotEquals(old.accountId, vm.state.value.session!!.accountId)
    }

    @Test
    fun deviceLimitOffersReplacementThenOnboardingOncePerFamily() {
        // The account is seeded so this sign-in hits the device limit and the state lists devices
        // to replace.
        StubServer.seedAccount("user@example.com", 2)
        val vm = AccountViewModel(app)
        googleSignIn(vm, "user@example.com")
        until("device limit") { vm.state.value.replacementDevices.isNotEmpty() }
        assertEquals("Выберите устройство, доступ которого будет отозван", vm.state.value.error)
        val replaced = vm.state.value.replacementDevices.first().id
        // Signing in again with the chosen id revokes that device, which then no longer appears in
        // the server state.
        vm.startAuth(replaced)
        until("signed in") { vm.state.value.session?.email == "user@example.com" }
        assertFalse(StubServer.state().contains(replaced))
        assertTrue(vm.state.value.showBackgroundOnboarding)
        vm.dismissBackgroundOnboarding()
        // Dismissing stores a token of the OEM family and the onboarding version, and a new view
        // model then does not show the prompt again.
        val token = app.getSharedPreferences("calsatra_background_reliability", Context.MODE_PRIVATE).getString("prompt_token", null)
        assertEquals("${OemProfiles.forManufacturer(Build.MANUFACTURER).family}:onboarding-v2", token)
        assertFalse(AccountViewModel(app).state.value.showBackgroundOnboarding)
    }
}
