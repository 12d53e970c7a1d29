// Stand-in server for the account service (api.quietnode.example) and the control plane (api.nimbus.example):
// one HTTPS server on port 443 per JVM, serving AccountService. The app reaches it by settings alone
// (Surefire's argLine): -Djdk.net.hosts.file maps both names to the loopback address the server bound
// (stubs/hosts, copied to target/stub-hosts), -Djavax.net.ssl.trustStore holds its certificate, which
// keytool makes at first start. Tests and the start call ensureStarted(), the test hooks below, and reset().
// ensureStarted() also installs the Android Keystore stand-in (AndroidKeyStoreStub).
package stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.conscrypt.Conscrypt
import org.json.JSONArray
import org.json.JSONObject
import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import java.io.File
import java.io.FileInputStream
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubServer {
    private var server: HttpsServer? = null
    private var service: AccountService? = null

    // Each Robolectric sandbox loads its own copy of this class; the one server lives in the copy of
    // JUnit's class loader, and the other copies reach it through reflection with plain values only.
    private val home: Class<*>? =
        Class.forName(StubServer::class.java.name, true, org.junit.Test::class.java.classLoader)
            .takeIf { it != StubServer::class.java }

    private fun <T> call(name: String, vararg args: Any?): T? {
        @Suppress("UNCHECKED_CAST")
        return home!!.methods.first { it.name == name && it.parameterCount == args.size }.invoke(null, *args) as T?
    }

    @JvmStatic @Synchronized fun ensureStarted() {
        if (home != null) { call<Unit>("ensureStarted"); return }
        if (server != null) return
        AndroidKeyStoreStub.install()
        val storeFile = File(System.getProperty("javax.net.ssl.trustStore") ?: error("javax.net.ssl.trustStore is not set (Surefire argLine)"))
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        if (!storeFile.exists()) {
            storeFile.parentFile.mkdirs()
            val keytool = ProcessBuilder(
                File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "stand-in",
                "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650", "-dname", "CN=api.quietnode.example",
                "-ext", "SAN=dns:api.quietnode.example,dns:api.nimbus.example",
                "-storetype", "PKCS12", "-keystore", storeFile.path, "-storepass", String(password), "-keypass", String(password),
            ).inheritIO().start()
            check(keytool.waitFor() == 0) { "keytool failed" }
        }
        val keyStore = KeyStore.getInstance("PKCS12").apply { FileInputStream(storeFile).use { load(it, password) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        val tls = SSLContext.getInstance("TLS", Conscrypt.newProvider()).apply { init(keys.keyManagers, null, null) }
        val pin = MessageDigest.getInstance("SHA-256")
            .digest((keyStore.getCertificate("stand-in") as X509Certificate).publicKey.encoded).joinToString("") { "%02x".format(it) }

        // Port 443 of the address stubs/hosts names; when another JVM on this machine holds it, the next
        // free loopback address, written into the hosts file the JVM reads (target/stub-hosts).
        val hostsOut = File(System.getProperty("jdk.net.hosts.file") ?: error("jdk.net.hosts.file is not set (Surefire argLine)"))
        val line = File(hostsOut.parentFile.parentFile, "stubs/hosts").readLines().first { it.isNotBlank() }
        val first = InetAddress.getByAddress(line.substringBefore(' ').split('.').map { it.toInt().toByte() }.toByteArray())
        var address = first
        while (server == null) {
            try {
                server = HttpsServer.create(InetSocketAddress(address, 443), 50)
            } catch (e: BindException) {
                val bytes = address.address
                if (bytes[3] >= 60) throw e
                bytes[3]++
                address = InetAddress.getByAddress(bytes)
            }
        }
        hostsOut.writeText(address.hostAddress + " " + line.substringAfter(' ') + "\n")
        val service = AccountService(address.hostAddress, pin).also { this.service = it }
        server!!.apply {
            httpsConfigurator = HttpsConfigurator(tls)
            createContext("/") { service.handle(it) }
            executor = Executors.newCachedThreadPool { Thread(it, "stand-in-server").apply { isDaemon = true } }
            start()
        }
    }

    private fun service(): AccountService = service ?: error("StubServer.ensureStarted() first")

    /** Forgets every account, device, challenge, payment and ticket. */
    @JvmStatic fun reset() {
        if (home != null) { call<Unit>("reset"); return }
        val old = service()
        synchronized(old) {
            listOf(old.accounts, old.devices, old.nonces, old.challenges, old.payments, old.tickets).forEach { it.clear() }
            old.unavailable = false
        }
    }

    /** The 4-digit code the stand-in "calls" the phone of this challenge with (the last challenge when null). */
    @JvmStatic fun phoneCode(challengeId: String?): String? {
        if (home != null) return call("phoneCode", challengeId)
        return synchronized(service()) { service().challenges.values.lastOrNull { challengeId == null || it.id == challengeId }?.code }
    }

    /** The only way a payment becomes paid: the account gets the plan (premium, its days, its device limit). */
    @JvmStatic fun completePayment(paymentId: String?) {
        if (home != null) { call<Unit>("completePayment", paymentId); return }
        synchronized(service()) { service().completePayment(service().payments.values.last { paymentId == null || it.id == paymentId }) }
    }

    /** The bank turns the payment down ("rejected"). */
    @JvmStatic fun rejectPayment(paymentId: String?) {
        if (home != null) { call<Unit>("rejectPayment", paymentId); return }
        synchronized(service()) { service().payments.values.last { paymentId == null || it.id == paymentId }.status = "rejected" }
    }

    /**
     * An account signed in by Google (email) or phone (+7…) with [devices] other devices already bound,
     * e.g. the free limit (2) to make the next sign-in answer 409 device_limit. Returns the account id.
     */
    @JvmStatic fun seedAccount(emailOrPhone: String, devices: Int): String {
        if (home != null) return call("seedAccount", emailOrPhone, devices)!!
        val service = service()
        return synchronized(service) {
            val phone = emailOrPhone.startsWith("+")
            val account = service.newAccount(if (phone) "phone" else "google")
            if (phone) account.phone = emailOrPhone else account.email = emailOrPhone.lowercase()
            repeat(devices) {
                val device = AccountService.Device(AccountService.hex(16), account.id, "Pixel ${it + 7}", null, AccountService.now())
                service.devices[device.id] = device
            }
            account.id
        }
    }

    /** A support agent answers the ticket (the user's unread count goes up). */
    @JvmStatic fun supportReply(ticketId: String?, message: String) {
        if (home != null) { call<Unit>("supportReply", ticketId, message); return }
        synchronized(service()) {
            val ticket = service().tickets.values.last { ticketId == null || it.id == ticketId }
            ticket.status = "answered"; ticket.unread++
            service().addMessage(ticket, "support", message)
        }
    }

    /** Adds traffic the account's devices used this month (free quota). */
    @JvmStatic fun useTraffic(accountId: String, bytes: Long) {
        if (home != null) { call<Unit>("useTraffic", accountId, bytes); return }
        synchronized(service()) {
            service().accounts.getValue(accountId).usedBytes += bytes
            service().devices.values.firstOrNull { it.accountId == accountId }?.let { it.usedBytes += bytes }
        }
    }

    /** While true every request answers 503 (the service is down). */
    @JvmStatic fun setUnavailable(down: Boolean) {
        if (home != null) { call<Unit>("setUnavailable", down); return }
        synchronized(service()) { service().unavailable = down }
    }

    /** The stand-in's state as JSON: accounts (with their devices, presence count and assignment), payments, tickets. */
    @JvmStatic fun state(): String {
        if (home != null) return call("state")!!
        val service = service()
        return synchronized(service) {
            JSONObject().put("accounts", JSONArray(service.accounts.values.map { account ->
                JSONObject().put("id", account.id).put("nickname", account.nickname).put("method", account.method)
                    .put("email", account.email).put("phone", account.phone).put("tier", account.tier)
                    .put("planCode", account.planCode).put("deviceLimit", account.deviceLimit)
                    .put("devices", JSONArray(service.devices.values.filter { it.accountId == account.id }.map { device ->
                        JSONObject().put("id", device.id).put("name", device.name).put("token", device.token)
                            .put("presenceCount", device.presenceCount).put("assignment", device.assignment)
                    }))
            })).put("payments", JSONArray(service.payments.values.map { JSONObject().put("id", it.id).put("status", it.status) }))
                .put("tickets", JSONArray(service.tickets.values.map { JSONObject().put("id", it.id).put("subject", it.subject).put("messages", it.messages.size) }))
                .toString()
        }
    }

    /** Surefire listener (pom): the server is up before the first test, so no HTTPS call precedes its trust store. */
    class StartFirst : RunListener() {
        override fun testRunStarted(description: Description?) = ensureStarted()
    }
}
