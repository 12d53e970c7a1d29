/*
 * Tests CalsaTraApi's suspend calls end to end against StubServer, which is reset before each
 * test. The helpers cover the two sign-in flows. googleSignIn fetches a fresh nonce and issues an
 * ID token bound to it. phoneSignIn starts a link challenge and reads its code from the stub.
 * Tests run in runBlocking, and each call expected to throw gets its own runBlocking because
 * assertThrows takes a plain block.
 */
package account.api

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import stubs.IdTokens
import stubs.StubServer
import java.io.IOException

/** CalsaTraApi against the stand-in account service (stubs.StubServer). */
@RunWith(AndroidJUnit4::class)
class CalsaTraApiTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val clientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"

    @Before
    fun startStandIn() {
        // Started once and reset before every test, so accounts, devices and tickets do not carry
        // over between tests.
        StubServer.ensureStarted()
        StubServer.reset()
    }

    private suspend fun googleSignIn(email: String, replaceDeviceId: String? = null): AccountSession {
        // The same nonce goes into the token and into the call, so the sign-in matches the nonce
        // the server issued.
        val nonce = CalsaTraApi.googleNonce().value
        return CalsaTraApi.googleSignIn(app, IdTokens.issue(clientId, nonce, email, "User"), nonce, replaceDeviceId)
    }

    private suspend fun phoneSignIn(phone: String): AccountSession {
        val challenge = CalsaTraApi.startPhoneLink(phone)
        // The stub exposes the code for the challenge, and !! fails the test if no code was
        // stored.
        return CalsaTraApi.phoneSignIn(app, challenge.id, StubServer.phoneCode(challenge.id)!!, null)
    }

    @Test
    fun registeredDeviceRefreshesItsStatusAndRenames() = runBlocking {
        val session = CalsaTraApi.registerDevice(app)
        // Registering the same app twice returns the same account.
        assertEquals(session.accountId, CalsaTraApi.registerDevice(app).accountId)
        assertEquals(session.accountId, CalsaTraApi.getAccountStatus(session.deviceToken).accountId)
        assertEquals("quiet-fox", CalsaTraApi.updateNickname("quiet-fox", session.deviceToken).nickname)
        assertEquals("quiet-fox", CalsaTraApi.getAccountStatus(session.deviceToken).nickname)
    }

    @Test
    fun fullAccountAnswersDeviceLimitAndAReplacementFreesASlot() = runBlocking {
        StubServer.seedAccount("user@example.com", 2)
        // On the account seeded by seedAccount, the first sign-in fails with device limit and
        // lists two devices. Naming one of them as replaceDeviceId lets the retry in.
        val limit = assertThrows(DeviceLimitException::class.java) { runBlocking { googleSignIn("user@example.com") } }
        assertEquals(2, limit.devices.size)
        val session = googleSignIn("user@example.com", replaceDeviceId = limit.devices[0].id)
        // partition separates the new current device from the others. single then asserts that
        // exactly one other device remains before it is removed.
        val (current, other) = CalsaTraApi.listDevices(session.deviceToken).partition { it.isCurrent }
        assertEquals(listOf(session.deviceId), current.map { it.id })
        CalsaTraApi.removeDevice(other.single().id, session.deviceToken)
        assertEquals(listOf(session.deviceId), CalsaTraApi.listDevices(session.deviceToken).map { it.id })
    }

    @Test
    fun phoneSignInWithTheCalledCode() = runBlocking {
        // The number is given with spaces and a dash, and the masked form still ends with the last
        // digits as written.
        val session = phoneSignIn("+7 900 123-45-67")
        assertEquals("phone", session.authenticationMethod)
        assertTrue(session.phoneMasked.endsWith("45-67"))
    }

    @Test
    fun phoneDeletionRemovesTheAccount() = runBlocking {
        val session = phoneSignIn("+79001234567")
        // Deletion needs its own phone challenge and code; afterwards the device token is
        // rejected.
        val challenge = CalsaTraApi.startPhoneDeletion("+79001234567", session.deviceToken)
        CalsaTraApi.deletePhone(challenge.id, StubServer.phoneCode(challenge.id)!!, session.deviceToken)
        assertThrows(ApiException::class.java) { runBlocking { CalsaTraApi.getAccountStatus(session.deviceToken) } }
        // assertThrows returns a value, so Unit is needed here to make the test method return
        // nothing, as JUnit requires.
        Unit
    }

    @Test
    fun googleNonceSignsInOnceAndReauthorisesDeletion() = runBlocking {
        val nonce = CalsaTraApi.googleNonce().value
        val token = IdTokens.issue(clientId, nonce, "user@example.com", "User")
        val session = CalsaTraApi.googleSignIn(app, token, nonce, null)
        assertEquals("user@example.com", session.email)
        // A nonce works only once: signing in again with the same token and nonce is rejected.
        assertThrows(ApiException::class.java) { runBlocking { CalsaTraApi.googleSignIn(app, token, nonce, null) } }
        val again = CalsaTraApi.googleNonce().value
        // Deleting the account needs a fresh nonce and a token issued for it.
        CalsaTraApi.deleteAccount(IdTokens.issue(clientId, again, "user@example.com", "User"), again, session.deviceToken)
        assertThrows(ApiException::class.java) { runBlocking { CalsaTraApi.getAccountStatus(session.deviceToken) } }
        Unit
    }

    @Test
    fun googleLinkGivesTheDeviceAccountAnEmail() = runBlocking {
        val session = CalsaTraApi.registerDevice(app)
        val nonce = CalsaTraApi.googleNonce().value
        val linked = CalsaTraApi.linkGoogle(IdTokens.issue(clientId, nonce, "user@example.com", "User"), nonce, session.deviceToken)
        // Linking keeps the device account's id and adds the email to it.
        assertEquals(session.accountId, linked.accountId)
        assertEquals("user@example.com", linked.email)
    }

    @Test
    fun tariffsSortByPriceAndAPaymentStaysUnpaid() = runBlocking {
        // Tariffs come back sorted by price, so the three codes are expected in this order.
        assertEquals(listOf("android-15d", "android-1m", "android-6m"), CalsaTraApi.getTariffs().map { it.code })
        assertTrue(CalsaTraApi.authMethods().phone)
        val session = CalsaTraApi.registerDevice(app)
        // Creating a payment yields an https checkout URL but does not pay it: the poll stays
        // pending with no completion time, and the tier stays free.
        val payment = CalsaTraApi.createPayment("android-1m", session.deviceToken)
        assertTrue(payment.checkoutUrl!!.startsWith("https://"))
        val polled = CalsaTraApi.getPayment(session.deviceToken, payment.id)
        assertEquals("pending", polled.status)
        assertEquals(null, polled.completedAt)
        assertEquals("free", CalsaTraApi.getAccountStatus(session.deviceToken).entitlementTier)
    }

    @Test
    fun ticketCollectsRepliesAndCountsUnread() = runBlocking {
        val token = CalsaTraApi.registerDevice(app).deviceToken
        val ticket = CalsaTraApi.createSupportTicket("VPN", "Не подключается", token)
        CalsaTraApi.sendSupportMessage(ticket.id, "Уже пробовал перезагрузить", token)
        StubServer.supportReply(ticket.id, "Проверьте дату на устройстве")
        // The opening text and one sent message are the user's two messages. The stub's reply is
        // support's message and counts as one unread for the user.
        assertEquals(listOf(ticket.id to 1), CalsaTraApi.supportTickets(token).map { it.id to it.unreadByUser })
        val opened = CalsaTraApi.getSupportTicket(ticket.id, token)
        assertEquals(listOf("user", "user", "support"), (opened.messages as List<*>).map { (it as SupportMessage).author })
    }

    @Test
    fun errorsCarryTheServerTextAndOversizeBodiesFail() = runBlocking {
        // An unknown token, and removing the current device, both fail with the server's own text.
        val unknown = assertThrows(ApiException::class.java) { runBlocking { CalsaTraApi.listDevices("vm_device_unknown") } }
        assertEquals("Не удалось подтвердить данные входа", unknown.message)
        val session = CalsaTraApi.registerDevice(app)
        val current = assertThrows(ApiException::class.java) { runBlocking { CalsaTraApi.removeDevice(session.deviceId, session.deviceToken) } }
        assertEquals("Текущее устройство нельзя отключить", current.message)
        val ticket = CalsaTraApi.createSupportTicket("Лог", "Прилагаю", session.deviceToken)
        // A reply of 600 KiB makes fetching the ticket fail with a plain IOException, not an
        // ApiException, so the response size limit applies before any API error mapping.
        StubServer.supportReply(ticket.id, "x".repeat(600 * 1024))
        val big = assertThrows(IOException::class.java) { runBlocking { CalsaTraApi.getSupportTicket(ticket.id, session.deviceToken) } }
        assertNotEquals(ApiException::class.java, big.javaClass)
        assertEquals("Ответ сервиса слишком большой", big.message)
    }
}
