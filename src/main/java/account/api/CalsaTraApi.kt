package account.api

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The account service calls as suspend functions. Each runs its request class (or, where the app
 * has none, a body written the same way) on Dispatchers.IO; the token argument comes last.
 */
object CalsaTraApi {
    /** A request class is a suspend lambda over CoroutineScope; withContext runs it as one. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> onIo(request: Any): T =
        withContext(Dispatchers.IO, request as suspend CoroutineScope.() -> T)

    /** Registers this device without a sign-in method, like the sign-in requests without a credential. */
    suspend fun registerDevice(app: Application): AccountSession = withContext(Dispatchers.IO) {
        val deviceInfo = AccountStore.getDeviceInfo(app)
        val body = JSONObject()
            .put("consent", ApiClient.buildConsentJson())
            .put("installationSecret", AccountStore.getOrCreateInstallationSecret(app))
            .put("deviceName", ApiClient.deviceName())
            .put("clientVersion", "31.0.13")
            .put("platform", "android")
            .put("hardwareFingerprint", deviceInfo.fingerprint.ifBlank { JSONObject.NULL })
            .put("hardwareBrand", deviceInfo.brand)
            .put("hardwareModel", deviceInfo.model)
            .put("hardwareOsVersion", deviceInfo.osVersion)
        ApiClient.parseAccount(ApiClient.requestObject("/api/v3/account/device", "POST", body, null))
    }

    suspend fun googleNonce(): GoogleNonce = onIo(GoogleNonceRequest(2, null))

    /** Throws DeviceLimitException on 409 device_limit; retry with one of its device ids. */
    suspend fun googleSignIn(app: Application, idToken: String, nonce: String, replaceDeviceId: String?): AccountSession =
        onIo(GoogleAccountRequest(app, idToken, nonce, replaceDeviceId, null))

    suspend fun startPhoneLink(phone: String): PhoneAuthChallenge = onIo(StartPhoneLinkRequest(phone, null))

    /** Throws DeviceLimitException on 409 device_limit; retry with one of its device ids. */
    suspend fun phoneSignIn(app: Application, challengeId: String, code: String, replaceDeviceId: String?): AccountSession =
        onIo(PhoneCodeVerificationRequest(app, challengeId, code, replaceDeviceId, null))

    /** Links a Google account to the signed-in account. */
    suspend fun linkGoogle(idToken: String, nonce: String, deviceToken: String): AccountSession = withContext(Dispatchers.IO) {
        val body = JSONObject().put("idToken", idToken).put("nonce", nonce)
        ApiClient.parseAccount(ApiClient.requestObject("/api/v3/account/google/link", "POST", body, deviceToken))
    }

    suspend fun getAccountStatus(deviceToken: String): AccountStatus = onIo(GetAccountStatusRequest(deviceToken, null))

    /** Gives the account back with its token and key, as sign-in does. */
    suspend fun updateNickname(nickname: String, deviceToken: String): AccountSession = withContext(Dispatchers.IO) {
        val body = JSONObject().put("nickname", nickname)
        ApiClient.parseAccount(ApiClient.requestObject("/api/v2/account/nickname", "PUT", body, deviceToken))
    }

    suspend fun listDevices(deviceToken: String): List<AccountDevice> = onIo(ListDevicesRequest(deviceToken, null))

    suspend fun removeDevice(deviceId: String, deviceToken: String): JSONObject =
        onIo(RemoveDeviceRequest(deviceId, deviceToken, null))

    suspend fun startPhoneDeletion(phone: String, deviceToken: String): PhoneAuthChallenge =
        onIo(StartPhoneDeletionRequest(phone, deviceToken, null))

    suspend fun deletePhone(challengeId: String, code: String, deviceToken: String): JSONObject =
        onIo(DeletePhoneRequest(challengeId, code, deviceToken, null))

    suspend fun deleteAccount(idToken: String, nonce: String, deviceToken: String): JSONObject =
        onIo(DeleteAccountRequest(idToken, nonce, deviceToken, null))

    suspend fun authMethods(): AuthenticationMethods = withContext(Dispatchers.IO) { AuthMethodsLoader.load() }

    suspend fun getTariffs(): List<TariffPlan> = withContext(Dispatchers.IO) { TariffsLoader.load() }

    suspend fun createPayment(planCode: String, deviceToken: String): PaymentCheckout =
        withContext(Dispatchers.IO) { PaymentCreator(planCode, deviceToken).execute() }

    suspend fun getPayment(deviceToken: String, paymentId: String): PaymentCheckout =
        onIo(GetPaymentRequest(paymentId, deviceToken, null))

    /** The account's tickets, in the server's order. */
    suspend fun supportTickets(deviceToken: String): List<SupportTicket> = withContext(Dispatchers.IO) {
        ApiClient.requestObjectList("/api/v2/support", deviceToken).map { ApiClient.parseSupportTicket(it) }
    }

    suspend fun createSupportTicket(subject: String, message: String, deviceToken: String): SupportTicket =
        onIo(CreateSupportTicketRequest(subject, message, deviceToken, null))

    suspend fun getSupportTicket(ticketId: String, deviceToken: String): SupportTicket =
        onIo(GetSupportTicketRequest(ticketId, deviceToken, null))

    suspend fun sendSupportMessage(ticketId: String, message: String, deviceToken: String): JSONObject =
        onIo(SendSupportMessageRequest(ticketId, message, deviceToken, null))
}
