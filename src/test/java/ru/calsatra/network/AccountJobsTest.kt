/*
 * Drives MainActivity through ActivityScenario against StubServer and checks account flows end to
 * end: Google and phone sign-in, device limits and revocation, profile edits, sign-out, payment,
 * support tickets, account deletion and background onboarding. Each test resets the server and the
 * application, may store a session obtained by calling CalsaTraApi directly, then launches the
 * activity and taps controls by their visible text. until and settle move the Robolectric main
 * looper and, when auto-advance is off, the Compose clock, so polls and reload loops on either
 * clock progress. Results are checked in the server's JSON state, in the stored session and in the
 * intents the app started.
 */
package ru.calsatra.network

import account.api.AccountStore
import account.api.CalsaTraApi
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.controlplane.OemProfiles
import app.controlplane.SessionStores
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.AccountService
import stubs.GoogleSignInStub
import stubs.IdTokens
import stubs.StubServer
import testsupport.forgetApplication

/** The account jobs driven through MainActivity's screens against the stand-in server. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountJobsTest {
    /**
     * createEmptyComposeRule launches nothing itself; it attaches to the compose content of the
     * activity that ActivityScenario starts.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * The prompt token joins the vendor family that OemProfiles derives from this build's
     * manufacturer with a fixed suffix. Writing it beforehand is how start skips the background
     * onboarding screen.
     */
    private val token = "${OemProfiles.forManufacturer(Build.MANUFACTURER).family}:onboarding-v2"
    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Before fun setUp() {
        // The server is started once and reset for each test. The Google sign-in stub is installed
        // before any activity exists to use it.
        StubServer.ensureStarted(); StubServer.reset(); GoogleSignInStub.install(app)
        forgetApplication()
    }

    @After fun tearDown() { scenario?.close(); forgetApplication() }

    /** Stores a session signed in by Google (e-mail) or phone (+7…) as an earlier run would, then starts MainActivity. */
    private fun start(account: String? = null, onboarded: Boolean = true) {
        // commit() writes synchronously, so the value is in place before the activity reads it.
        if (onboarded) prefs("calsatra_background_reliability").edit().putString("prompt_token", token).commit()
        // The session comes from real API calls, so the server holds the matching account. A
        // leading "+" picks phone sign-in with the code read back from the server; anything else
        // picks Google sign-in with an ID token issued for the fetched nonce. stored() then fails
        // early, listing the preferences and secrets, if the saved session does not load back.
        if (account != null) AccountStore.saveAccountSession(app, runBlocking {
            if (account.startsWith("+")) {
                val challenge = CalsaTraApi.startPhoneLink(account)
                CalsaTraApi.phoneSignIn(app, challenge.id, StubServer.phoneCode(challenge.id)!!, null)
            } else {
                val nonce = CalsaTraApi.googleNonce().value
                CalsaTraApi.googleSignIn(app, IdTokens.issue(AccountService.CLIENT_ID, nonce, account, "User"), nonce, null)
            }
        }).also { stored() }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // An onboarded start lands on home, shown by "Текущий тариф". Otherwise the background
        // onboarding screen appears first.
        waitFor(if (onboarded) "Текущий тариф" else "Постоянное соединение")
    }

    /** Runs the main looper (its clock too: polls and refresh loops) until the condition holds. */
    private fun until(what: String, condition: () -> Boolean) {
        // The deadline is 20 s of wall-clock time. The condition is checked once before the first
        // wait, so a condition that is already true returns at once.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            settle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; on screen: " + texts() }
            // idleFor moves Robolectric's main looper clock 500 ms and runs whatever becomes due.
            // With auto-advance off, the Compose clock is moved by the same amount so both clocks
            // stay in step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            if (!compose.mainClock.autoAdvance) compose.mainClock.advanceTimeBy(500)
            // The short real sleep gives work on other threads, such as server calls, time to
            // finish.
            Thread.sleep(20)
        }
    }

    // The support page's 15 s reload loop runs on the compose clock: there the test moves that clock itself.
    private fun settle() = if (compose.mainClock.autoAdvance) compose.waitForIdle()
        else { compose.mainClock.advanceTimeBy(100); shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Walks each root's unmerged semantics tree one level at a time, with generateSequence
     * stopping at the first level that has no children, and gathers every Text value. The result
     * only feeds failure messages.
     */
    private fun texts() = compose.onAllNodes(androidx.compose.ui.test.isRoot(), true).fetchSemanticsNodes(false)
        .flatMap { generateSequence(listOf(it)) { l -> l.flatMap { n -> n.children }.ifEmpty { null } }.flatten() }
        .flatMap { it.config.getOrElse(androidx.compose.ui.semantics.SemanticsProperties.Text) { emptyList() } }.map { it.text }
    /**
     * Unlike assertions on onNodeWithText, this never throws: no match simply gives false. sub
     * turns on substring matching.
     */
    private fun shown(text: String, sub: Boolean = false) = compose.onAllNodesWithText(text, sub).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String, sub: Boolean = false) = until(text) { shown(text, sub) }
    /**
     * Scrolls the node into view first so that items below the fold can be tapped. runCatching
     * drops the failure when the node has no scrollable ancestor.
     */
    private fun node(text: String, sub: Boolean = false): SemanticsNodeInteraction =
        compose.onNodeWithText(text, sub).also { runCatching { it.performScrollTo() } }
    private fun tap(text: String, sub: Boolean = false) { node(text, sub).performClick(); settle() }
    /**
     * performTextReplacement replaces the whole field, so repeated type calls on one field never
     * append.
     */
    private fun type(label: String, text: String) { node(label).performTextReplacement(text); settle() }
    /**
     * Returns the last entry of the server's accounts array, or null when that array is empty.
     */
    private fun account(): JSONObject? = JSONObject(StubServer.state()).getJSONArray("accounts").let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.lastOrNull()
    }
    private fun stored() = AccountStore.loadAccountSession(app) ?: error("no session: " + prefs("calsatra_consumer_account").all +
        " token=" + runCatching { AccountStore.secretStore.getSecret(app, "device_token") } + " key=" + runCatching { AccountStore.secretStore.getSecret(app, "client_access_key") })
    /**
     * Drains Robolectric's queue of started activities, so each call returns only those started
     * since the previous call.
     */
    private fun startedActivities() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** Home → account → security → "Выйти" while the service is down, so the re-registration fails and sign-in stays. */
    private fun signOutOffline() {
        // Waits for the account page and lets its refresh settle before the server is cut off.
        tap("\u2630"); waitFor("Безопасность аккаунта"); quiet()
        StubServer.setUnavailable(true)
        tap("Безопасность аккаунта"); tap("Выйти")
        waitFor("Один вход — сразу к защищённому соединению")
        // Availability is restored once the sign-in screen shows, so the test's next steps reach
        // the server.
        StubServer.setUnavailable(false)
    }

    // Lets the account refresh a page starts on opening finish: one still running when the user acts
    // would write its older result over the action's.
    private fun quiet() = repeat(5) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); settle() }

    @Test
    fun googleSignInReplacesADeviceAtTheLimit() {
        StubServer.seedAccount("user@example.com", 2)
        start()
        signOutOffline()
        // Consent is switched on first; the phone button needs it, as SignInScreenTest shows.
        compose.onNode(isToggleable()).performClick()
        tap("Продолжить с Google")
        // 409 device_limit: the picker lists the account's two devices.
        waitFor("Pixel 7")
        assertTrue(shown("Выберите устройство, доступ которого будет отозван"))
        tap("Pixel 7")
        waitFor("Текущий тариф")
        val devices = account()!!.getJSONArray("devices")
        assertEquals(2, devices.length())
        // The server still lists two devices, and Pixel 7 is no longer among them, so this device
        // took the revoked one's place.
        assertFalse(devices.toString().contains("Pixel 7"))
        assertEquals("user@example.com", stored().email)
        // There is one Google request in all: choosing the device finishes the sign-in without
        // asking Google again.
        assertEquals(1, GoogleSignInStub.requests)
    }

    @Test
    fun phoneSignInWithCodeAndErrors() {
        start()
        signOutOffline()
        compose.onNode(isToggleable()).performClick()
        // A blank number keeps the button disabled. "12" enables it but ends in the invalid-number
        // message.
        type("Номер телефона", "   ")
        node("Войти по номеру телефона").assertIsNotEnabled()
        type("Номер телефона", "12")
        tap("Войти по номеру телефона")
        waitFor("Некорректный номер телефона")
        type("Номер телефона", "+7 900 123-45-67")
        tap("Войти по номеру телефона")
        waitFor("Звонок на", sub = true)
        val code = StubServer.phoneCode(null)!!
        // "12a4" holds only three digits, which draws the four-digit message.
        type("Последние 4 цифры номера", "12a4")
        tap("Подтвердить вход")
        waitFor("Введите последние четыре цифры входящего номера")
        // Picks a code that cannot equal the real one: 1111 when the real code is 0000, otherwise
        // 0000.
        type("Последние 4 цифры номера", if (code == "0000") "1111" else "0000")
        tap("Подтвердить вход")
        waitFor("Не удалось подтвердить данные входа")
        type("Последние 4 цифры номера", code)
        tap("Подтвердить вход")
        waitFor("Текущий тариф")
        // The server holds the number reduced to "+" and digits: "+7 900 123-45-67" becomes
        // "+79001234567".
        assertEquals("+79001234567", account()!!.getString("phone"))
        assertEquals("phone", stored().authenticationMethod)
    }

    @Test
    fun accountPagesRefreshRenameAndSignOut() {
        start("user@example.com")
        // An assignment entry is stored here so that the end of the test can show that sign-out
        // removes it.
        prefs("calsatra_control_plane_assignments").edit().putString("calsatra-consumer", "{}").commit()
        tap("\u2630")
        // Opening the account page refreshes the account and its devices.
        waitFor("Активно 1 из 2")
        assertTrue(texts().toString(), shown("Free · купить Premium без лимита трафика"))
        tap("Профиль")
        waitFor("Google-аккаунт"); quiet()
        assertTrue(shown("user@example.com"))
        // Each invalid nickname draws its own message first. "ab" is under the three-character
        // minimum, and ".name" gets the allowed-characters message.
        type("Псевдоним", "ab")
        tap("Сохранить")
        waitFor("Псевдоним должен содержать от 3 до 32 символов")
        type("Псевдоним", ".name")
        tap("Сохранить")
        waitFor("Допустимы буквы, цифры, точка, дефис и подчёркивание")
        type("Псевдоним", "new.name")
        tap("Сохранить")
        // The save is checked on the server and polled, because the request finishes after the tap
        // returns.
        until("nickname") { account()!!.getString("nickname") == "new.name" }
        // quiet() after going back lets the account page's refresh finish before the server is
        // taken down.
        tap("‹ Назад"); quiet()
        StubServer.setUnavailable(true)
        tap("Безопасность аккаунта")
        assertTrue(shown("Вход через Google"))
        tap("Выйти")
        waitFor("Один вход — сразу к защищённому соединению")
        StubServer.setUnavailable(false)
        // Sign-out clears the stored session, the device token secret and the assignment entry.
        // The stub records one credential-state clear, which is polled because it may arrive after
        // the sign-in screen.
        assertNull(AccountStore.loadAccountSession(app))
        assertNull(AccountStore.secretStore.getSecret(app, "device_token"))
        assertFalse(prefs("calsatra_control_plane_assignments").contains("calsatra-consumer"))
        until("credential state cleared") { GoogleSignInStub.cleared == 1 }
    }

    @Test
    fun devicesRevokeAnotherNeverThisOne() {
        // With one more device seeded, the account page counts two active devices.
        StubServer.seedAccount("user@example.com", 1)
        start("user@example.com")
        tap("\u2630")
        waitFor("Активно 2 из 2")
        tap("Устройства")
        waitFor("Это устройство"); quiet()
        assertTrue(shown("Pixel 7"))
        // A device with no recorded sign-in shows a dash.
        assertTrue(shown("Последний вход: —")) // never seen
        // Only the other device has a revoke button.
        assertEquals(1, compose.onAllNodesWithText("Удалить").fetchSemanticsNodes().size)
        tap("Удалить")
        // Polled, because the list updates only after the server accepts the revoke.
        until("revoked") { !shown("Pixel 7") }
        assertEquals(1, account()!!.getJSONArray("devices").length())
        assertTrue(shown("Это устройство"))
    }

    @Test
    fun sbpPaymentWaitsCancelsAndCompletes() {
        start("payer@example.com")
        tap("Текущий тариф")
        waitFor("Оплатить", sub = true)
        tap("Оплатить", sub = true)
        waitFor("Ждём подтверждение банка")
        val payments = JSONObject(StubServer.state()).getJSONArray("payments")
        // After the reset, this test's payment is the first entry in the server's payments.
        assertEquals("pending", payments.getJSONObject(0).getString("status"))
        val checkout = startedActivities().last()
        // The checkout is handed to another activity as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, checkout.action)
        // The stand-in leaves it unpaid: polls keep waiting until the user cancels.
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); compose.waitForIdle() }
        assertTrue(shown("Ждём подтверждение банка"))
        // Cancelling returns to the pay button, and a second payment is then started.
        tap("Отмена")
        waitFor("Оплатить", sub = true)
        tap("Оплатить", sub = true)
        waitFor("Ждём подтверждение банка")
        // Five failed polls in a row: stalled; opening the payment again polls anew with the device token.
        val second = startedActivities().last()
        StubServer.setUnavailable(true)
        waitFor("Нет связи с сервером. Проверим снова, когда откроете счёт.")
        StubServer.setUnavailable(false)
        tap("Открыть оплату")
        // single() proves that exactly one activity started since the capture, and its data must
        // equal the second checkout's.
        assertEquals(second.data, startedActivities().single().data)
        waitFor("Ждём подтверждение банка")
        // Once the server marks the payment paid, success shows and the premium tier reaches both
        // the stored session and the server account.
        StubServer.completePayment(null)
        waitFor("Оплата прошла")
        until("premium synced") { AccountStore.loadAccountSession(app)?.entitlementTier == "premium" }
        assertEquals("premium", account()!!.getString("tier"))
    }

    @Test
    fun supportCreateUnreadOpenReply() {
        start("user@example.com")
        // With auto-advance off, each until pass moves the Compose clock 600 ms (100 in settle,
        // 500 after it), so the 15 s reload comes after about 25 passes.
        compose.mainClock.autoAdvance = false
        tap("?")
        waitFor("Начать новый диалог")
        tap("Начать новый диалог")
        type("Тема", "Т".repeat(130))
        type("Сообщение", "Не подключается")
        tap("Начать диалог")
        until("ticket") { JSONObject(StubServer.state()).getJSONArray("tickets").length() == 1 }
        val ticket = JSONObject(StubServer.state()).getJSONArray("tickets").getJSONObject(0)
        // The 130-character subject reaches the server as 120 characters.
        assertEquals(120, ticket.getString("subject").length)
        // The reply is added on the server only; the app learns of it through the next reload.
        StubServer.supportReply(null, "Попробуйте другой канал")
        // The list reloads every 15 s while shown: the unread badge appears.
        waitFor("1")
        tap("Т".repeat(120), sub = true)
        waitFor("Попробуйте другой канал")
        // performTextInput appends, unlike type, which replaces the whole field.
        node("Сообщение").performTextInput("Спасибо")
        tap("Отправить")
        // Three messages: the opening one, the support reply and this one.
        until("reply") { JSONObject(StubServer.state()).getJSONArray("tickets").getJSONObject(0).getInt("messages") == 3 }
        waitFor("Спасибо")
    }

    @Test
    fun phoneAccountDeletionStopsVpnAndClearsSession() {
        start("+79001112233")
        // A last-connection profile is stored so that the deletion can be shown to clear those
        // preferences.
        prefs("calsatra_last_connection").edit().putString("profile", "calsatra-consumer").commit()
        tap("\u2630"); waitFor("Безопасность аккаунта"); tap("Безопасность аккаунта")
        waitFor("Вход по номеру телефона"); quiet()
        tap("Удалить аккаунт")
        waitFor("Для подтверждения введите УДАЛИТЬ")
        type("Номер аккаунта", "+7 900 111-22-33")
        // With the number entered but no confirmation word, the call button stays disabled. The
        // lowercase word then enables it.
        node("Получить звонок").assertIsNotEnabled()
        type("Подтверждение", "удалить")
        tap("Получить звонок")
        waitFor("Проверочный звонок на", sub = true)
        type("Последние 4 цифры номера", StubServer.phoneCode(null)!!)
        tap("Удалить навсегда")
        // The account is gone, the VPN is told to stop, and a new anonymous device session follows.
        until("deleted") { account()?.getString("phone") != "+79001112233" }
        waitFor("Текущий тариф")
        // nextStartedService takes the oldest started service intent, which here must carry the
        // STOP action.
        assertEquals("ru.calsatra.network.action.STOP", shadowOf(app).nextStartedService?.action)
        assertTrue(prefs("calsatra_last_connection").all.toString(), prefs("calsatra_last_connection").all.isEmpty())
        assertNull(AccountStore.loadAccountSession(app))
    }

    @Test
    fun googleAccountDeletionReconfirmsTheGoogleAccount() {
        start("user@example.com")
        tap("\u2630"); waitFor("Безопасность аккаунта"); tap("Безопасность аккаунта"); quiet()
        tap("Удалить аккаунт")
        // The confirmation word is accepted with spaces around it.
        type("Подтверждение", " УДАЛИТЬ ")
        tap("Удалить навсегда")
        // A fresh nonce, the Google account picked again, then DELETE /api/v3/account with its token.
        until("deleted") { !StubServer.state().contains("user@example.com") }
        waitFor("Текущий тариф")
        // The stored session came from direct API calls in start, so the single Google request is
        // the reconfirmation.
        assertEquals(1, GoogleSignInStub.requests)
        assertEquals("ru.calsatra.network.action.STOP", shadowOf(app).nextStartedService?.action)
        assertNull(AccountStore.loadAccountSession(app))
    }

    @Test
    fun backgroundOnboardingOncePerFamilyAndLinks() {
        // Without the prompt token, the activity opens on the background onboarding screen.
        start("user@example.com", onboarded = false)
        // No vendor screen resolves here, so the battery button falls back to the system settings.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Settings.ACTION_SETTINGS),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Settings" } })
        // Called only to empty the queue, so that single() below sees the battery button's
        // activity alone.
        startedActivities()
        tap("Открыть настройки батареи")
        assertEquals(Settings.ACTION_SETTINGS, startedActivities().single().action)
        tap("Открыть настройки соединения")
        // first() takes the earliest activity started since the previous drain.
        assertEquals(Settings.ACTION_VPN_SETTINGS, startedActivities().first().action)
        tap("Продолжить")
        waitFor("Текущий тариф")
        // Continuing stores the same family token that start writes.
        assertEquals(token, prefs("calsatra_background_reliability").getString("prompt_token", null))
        tap("\u2630")
        tap("Конфиденциальность")
        assertEquals("https://nimbra.example/privacy/", startedActivities().single().dataString)
        // A new start on the same vendor family goes straight home.
        scenario!!.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("Текущий тариф")
        assertFalse(shown("Постоянное соединение"))
        // Signing out reaches the sign-in screen, where the terms link is.
        signOutOffline()
        tap("Условия")
        assertEquals("https://nimbra.example/terms/", startedActivities().single().dataString)
    }
}
