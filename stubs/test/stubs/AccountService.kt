// Stand-in for the account service (https://api.quietnode.example) and the VPN control plane
// (https://api.nimbus.example): the endpoints the app calls, doing their work in memory. Payments are a
// billing stand-in: they are created unpaid and stay unpaid; only a test marks one paid (StubServer.completePayment).
package stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

class AccountService(private val serverAddress: String, private val spkiPin: String) {
    class Fail(val status: Int, val detail: String? = null, val body: JSONObject? = null) : Exception()

    class Account(val id: String, var nickname: String, var method: String) {
        var email = ""; var phone = ""; var tier = "free"; var premiumUntil: OffsetDateTime? = null
        var planCode: String? = null; var deviceLimit = FREE_DEVICE_LIMIT; var usedBytes = 0L
    }
    class Device(val id: String, var accountId: String, val name: String, val secret: String?, val created: OffsetDateTime) {
        var token = newToken(); var key = hex(32); var lastSeen: OffsetDateTime? = null; var usedBytes = 0L
        var assignment: JSONObject? = null; var presenceCount = 0
    }
    class Challenge(val id: String, val phone: String, val code: String, val accountId: String?, val expires: OffsetDateTime, val retryAfter: OffsetDateTime) {
        var attempts = 0; var used = false
    }
    class Payment(val id: String, val accountId: String, val plan: JSONObject, val created: OffsetDateTime) {
        var status = "pending"; var completedAt: OffsetDateTime? = null
    }
    class Ticket(val id: String, val accountId: String, val subject: String, val created: OffsetDateTime) {
        var status = "open"; var updated = created; var unread = 0; val messages = mutableListOf<JSONObject>()
    }

    val accounts = linkedMapOf<String, Account>()
    val devices = linkedMapOf<String, Device>()
    val nonces = hashMapOf<String, OffsetDateTime>()
    val challenges = linkedMapOf<String, Challenge>()
    val payments = linkedMapOf<String, Payment>()
    val tickets = linkedMapOf<String, Ticket>()
    var unavailable = false
    private var messageIds = 0L

    companion object {
        const val FREE_DEVICE_LIMIT = 2
        const val FREE_QUOTA = 10L * 1024 * 1024 * 1024
        const val CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
        const val LEGAL_VERSION = "2026-09-20"
        val TARIFFS: List<JSONObject> = listOf(
            JSONObject().put("code", "android-15d").put("priceKopecks", 14900).put("durationHours", 360).put("deviceLimit", 3),
            JSONObject().put("code", "android-1m").put("priceKopecks", 24900).put("durationHours", 720).put("deviceLimit", 3),
            JSONObject().put("code", "android-6m").put("priceKopecks", 119900).put("durationHours", 4320).put("deviceLimit", 5),
        )
        private val random = SecureRandom()
        fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        fun newToken() = "vm_device_" + java.util.Base64.getUrlEncoder().withoutPadding()
            .encodeToString(ByteArray(32).also { random.nextBytes(it) })
        fun now(): OffsetDateTime = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS)
        fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    // ---- HTTP ----

    @Synchronized
    fun handle(exchange: HttpExchange) {
        val (status, answer) = try {
            if (unavailable) throw Fail(503)
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JSONObject() else runCatching { JSONObject(text) }.getOrElse { throw Fail(400, "Некорректный JSON") }
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
            val uri = exchange.requestURI
            val route = exchange.requestMethod + " " + uri.path
            val result = if (host == "api.nimbus.example") controlPlane(route, body, token)
            else accountService(route, uri.rawQuery.orEmpty(), body, token)
            (if (result == null) 204 else 200) to result
        } catch (e: Fail) {
            e.status to (e.body ?: e.detail?.let { JSONObject().put("detail", it) })
        }
        val bytes = answer?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun accountService(route: String, query: String, body: JSONObject, token: String?): Any? {
        val parts = route.split('/')
        return when {
            route == "GET /api/v3/account/auth-methods" ->
                JSONObject().put("google", true).put("phone", true).put("legalDocumentVersion", LEGAL_VERSION)
            route == "POST /api/v3/account/device" -> register(body)
            route == "GET /api/v3/account/google/nonce" -> {
                val nonce = hex(24)
                nonces[nonce] = now().plusMinutes(10)
                JSONObject().put("nonce", nonce).put("expiresAt", nonces[nonce].toString())
            }
            route == "POST /api/v3/account/google" -> {
                consent(body)
                val email = googleEmail(body)
                secret(body)
                val account = accounts.values.firstOrNull { it.email == email }
                    ?: upgradeOrCreate(body, "google").also { it.email = email }
                // The nonce (like a phone challenge) is spent by a sign-in that succeeds, so the client
                // retries a 409 device_limit with the same credential and a replaceDeviceId.
                bind(account, body).also { nonces.remove(body.optString("nonce")) }
            }
            route == "POST /api/v3/account/google/link" -> {
                val device = auth(token)
                val email = googleEmail(body)
                val account = accounts.getValue(device.accountId)
                if (accounts.values.any { it.email == email && it !== account }) throw Fail(409, "Этот аккаунт Google уже привязан к другому аккаунту")
                account.email = email
                if (account.method == "device") account.method = "google"
                nonces.remove(body.optString("nonce"))
                accountJson(account, device)
            }
            route == "DELETE /api/v3/account" -> {
                val device = auth(token)
                if (body.optString("confirmation") != "DELETE") throw Fail(400, "Удаление не подтверждено")
                val account = accounts.getValue(device.accountId)
                if (googleEmail(body) != account.email) throw Fail(403)
                nonces.remove(body.optString("nonce"))
                deleteAccount(account)
                JSONObject()
            }
            route == "POST /api/v3/account/phone/start" -> {
                consent(body)
                challenge(phone(body), null)
            }
            route == "POST /api/v3/account/phone" -> {
                val challenge = checkCode(body, null)
                secret(body)
                val account = accounts.values.firstOrNull { it.phone == challenge.phone }
                    ?: upgradeOrCreate(body, "phone").also { it.phone = challenge.phone }
                bind(account, body).also { challenge.used = true }
            }
            route == "POST /api/v3/account/phone/delete/start" -> {
                val account = accounts.getValue(auth(token).accountId)
                consent(body)
                val phone = phone(body)
                if (account.phone != phone) throw Fail(403, "Номер не совпадает с номером аккаунта")
                challenge(phone, account.id)
            }
            route == "DELETE /api/v3/account/phone" -> {
                val account = accounts.getValue(auth(token).accountId)
                if (body.optString("confirmation") != "DELETE") throw Fail(400, "Удаление не подтверждено")
                checkCode(body, account.id).used = true
                deleteAccount(account)
                JSONObject()
            }
            route == "GET /api/v2/account/status" -> auth(token).let { accountJson(accounts.getValue(it.accountId), it) }
            route == "PUT /api/v2/account/nickname" -> {
                val device = auth(token)
                val nickname = body.optString("nickname").trim()
                if (nickname.length !in 3..32 || !nickname.first().isLetterOrDigit() || !nickname.all { it.isLetterOrDigit() || it in "._-" })
                    throw Fail(400, "Недопустимый псевдоним")
                val account = accounts.getValue(device.accountId)
                if (accounts.values.any { it !== account && it.nickname.equals(nickname, ignoreCase = true) }) throw Fail(409)
                account.nickname = nickname
                accountJson(account, device)
            }
            route == "GET /api/v2/account/devices" -> {
                val device = auth(token)
                JSONArray(devices.values.filter { it.accountId == device.accountId }.map { deviceJson(it, it === device) })
            }
            route.startsWith("DELETE /api/v2/account/devices/") && parts.size == 6 -> {
                val device = auth(token)
                val target = devices[parts[5]]?.takeIf { it.accountId == device.accountId } ?: throw Fail(404, "Устройство не найдено")
                if (target === device) throw Fail(409, "Текущее устройство нельзя отключить")
                devices.remove(target.id)
                null
            }
            route == "GET /api/v2/tariffs" -> {
                if (query != "platform=android") throw Fail(400, "Неизвестная платформа")
                JSONArray(TARIFFS)
            }
            route == "POST /api/v2/payments" -> {
                val account = accounts.getValue(auth(token).accountId)
                val code = query.removePrefix("plan=")
                val plan = TARIFFS.firstOrNull { "plan=" + it.getString("code") == query } ?: throw Fail(404, "Тариф $code не найден")
                // Each payment starts as "pending", and nothing in this service ever settles it.
                // Its checkout link leads to no billing flow. Only completePayment, called
                // directly by a test, moves it to "completed" and grants premium. A client that
                // polls GET /api/v2/payments/{id} after checkout will therefore see "pending" for
                // as long as no test completes it.
                val payment = Payment(hex(16), account.id, plan, now())
                payments[payment.id] = payment
                paymentJson(payment)
            }
            route.startsWith("GET /api/v2/payments/") && parts.size == 5 -> {
                val device = auth(token)
                val payment = payments[parts[4]] ?: throw Fail(404, "Платёж не найден")
                if (payment.accountId != device.accountId) throw Fail(403)
                paymentJson(payment)
            }
            route == "GET /api/v2/support" -> {
                val device = auth(token)
                JSONArray(tickets.values.filter { it.accountId == device.accountId }.sortedByDescending { it.updated }.map { ticketJson(it) })
            }
            route == "POST /api/v2/support" -> {
                val device = auth(token)
                val subject = body.optString("subject").trim()
                val message = body.optString("message").trim()
                if (subject.isEmpty() || subject.length > 120) throw Fail(400, "Тема должна содержать от 1 до 120 символов")
                if (message.isEmpty() || message.length > 4000) throw Fail(400, "Сообщение должно содержать от 1 до 4000 символов")
                val ticket = Ticket(hex(16), device.accountId, subject, now())
                tickets[ticket.id] = ticket
                addMessage(ticket, "user", message)
                ticketJson(ticket)
            }
            route.startsWith("GET /api/v2/support/") && parts.size == 5 -> {
                val ticket = ticket(auth(token), parts[4])
                ticket.unread = 0
                ticketJson(ticket)
            }
            route.startsWith("POST /api/v2/support/") && parts.size == 6 && parts[5] == "messages" -> {
                val ticket = ticket(auth(token), parts[4])
                val message = body.optString("message").trim()
                if (message.isEmpty() || message.length > 4000) throw Fail(400, "Сообщение должно содержать от 1 до 4000 символов")
                if (ticket.status == "closed") throw Fail(409, "Обращение закрыто")
                ticket.status = "open"
                addMessage(ticket, "user", message)
                ticketJson(ticket)
            }
            else -> throw Fail(404, "Not found")
        }
    }

    private fun controlPlane(route: String, body: JSONObject, token: String?): Any? {
        val device = auth(token)
        val account = accounts.getValue(device.accountId)
        return when (route) {
            "POST /api/v2/device/presence" -> { device.lastSeen = now(); device.presenceCount++; null }
            "POST /api/v2/device/assignment" -> {
                val tier = body.optString("serverTier").ifBlank { account.tier }
                val held = device.assignment
                if (!body.optBoolean("force") && held != null && held.getString("serverTier") == tier &&
                    OffsetDateTime.parse(held.getString("leaseExpiresAt")).isAfter(now())) return held
                if (tier != "free" && tier != "premium") throw Fail(400, "Неизвестная категория сервера")
                if (tier == "premium" && account.tier != "premium") throw Fail(403, "Серверы Premium доступны только по подписке")
                if (tier == "free" && account.usedBytes >= FREE_QUOTA) throw Fail(403, "Бесплатный трафик на этот месяц израсходован")
                JSONObject().put("serverId", "edge-$tier-1").put("host", "edge-$tier-1.nimbus.example")
                    .put("bootstrapIpv4", serverAddress).put("serverPublicKey", sha256("server key edge-$tier-1"))
                    .put("tlsSpkiPinSha256", spkiPin).put("channelPorts", JSONArray(listOf(443, 18080, 18181, 19090, 20080, 21337, 25333)))
                    .put("leaseSeconds", 600).put("leaseExpiresAt", now().plusSeconds(600).toString()).put("serverTier", tier)
                    .also { device.assignment = it }
            }
            "POST /api/v2/device/assignment/release" -> {
                device.assignment ?: throw Fail(404, "Назначения нет")
                device.assignment = null
                null
            }
            else -> throw Fail(404, "Not found")
        }
    }

    // ---- rules ----

    private fun auth(token: String?): Device = devices.values.firstOrNull { it.token == token } ?: throw Fail(401)

    private fun consent(body: JSONObject) {
        val consent = body.optJSONObject("consent")
        if (consent == null || !consent.optBoolean("personalData") || !consent.optBoolean("terms")) throw Fail(400, "Нужно согласие с условиями")
        if (consent.optString("documentVersion") != LEGAL_VERSION) throw Fail(409, "Условия обновились, примите новую редакцию")
    }

    /** The e-mail of a valid Google ID token whose nonce this service issued and no sign-in spent yet. */
    private fun googleEmail(body: JSONObject): String {
        val nonce = body.optString("nonce")
        val expires = nonces[nonce]
        if (expires == null || expires.isBefore(now())) throw Fail(401)
        val claims = IdTokens.verify(body.optString("idToken")) ?: throw Fail(401)
        if (claims.optString("aud") != CLIENT_ID || claims.optString("nonce") != nonce) throw Fail(401)
        return claims.optString("email").lowercase().ifBlank { throw Fail(401) }
    }

    private fun phone(body: JSONObject): String {
        var digits = body.optString("phone").filter { it.isDigit() }
        if (digits.length == 11 && digits[0] == '8') digits = "7" + digits.drop(1)
        if (digits.length == 10 && digits[0] == '9') digits = "7$digits"
        if (digits.length !in 11..15 || body.optString("phone").any { !it.isDigit() && it !in "+ ()-" }) throw Fail(400, "Некорректный номер телефона")
        return "+$digits"
    }

    private fun mask(phone: String) = phone.take(2) + " *** ***-" + phone.takeLast(4).chunked(2).joinToString("-")

    private fun challenge(phone: String, accountId: String?): JSONObject {
        val now = now()
        if (challenges.values.any { it.phone == phone && !it.used && it.retryAfter.isAfter(now) }) throw Fail(429)
        // The code is a random four-digit number kept only in memory. Unlike the service it
        // imitates, no call is placed, even though the instruction returned below promises one. A
        // test has to read the code from challenges (for example challenges[challengeId].code) to
        // get past checkCode.
        val code = "%04d".format(random.nextInt(10000))
        val challenge = Challenge(hex(16), phone, code, accountId, now.plusMinutes(5), now.plusSeconds(60))
        challenges[challenge.id] = challenge
        return JSONObject().put("challengeId", challenge.id).put("maskedPhone", mask(phone))
            .put("instruction", "Мы позвоним на ${mask(phone)}. Введите последние 4 цифры номера, с которого поступит звонок")
            .put("expiresAt", challenge.expires.toString()).put("retryAfter", challenge.retryAfter.toString())
    }

    private fun checkCode(body: JSONObject, accountId: String?): Challenge {
        val challenge = challenges[body.optString("challengeId")]?.takeIf { !it.used && it.accountId == accountId }
            ?: throw Fail(404, "Запрос кода не найден, запросите новый")
        if (challenge.expires.isBefore(now())) throw Fail(410, "Код устарел, запросите новый")
        if (challenge.attempts >= 5) throw Fail(429)
        if (body.optString("code") != challenge.code) { challenge.attempts++; throw Fail(401, "Неверный код") }
        return challenge
    }

    /** The account a new sign-in lands in: this device's anonymous account if it has one, else a new account. */
    private fun upgradeOrCreate(body: JSONObject, method: String): Account {
        val current = devices.values.firstOrNull { it.secret == body.optString("installationSecret") }?.let { accounts[it.accountId] }
        if (current != null && current.method == "device") return current.also { it.method = method }
        return newAccount(method)
    }

    fun newAccount(method: String): Account {
        var nickname: String
        do nickname = "user-" + hex(3) while (accounts.values.any { it.nickname == nickname })
        return Account(hex(16), nickname, method).also { accounts[it.id] = it }
    }

    private fun secret(body: JSONObject): String =
        body.optString("installationSecret").takeIf { it.length >= 43 } ?: throw Fail(400, "Некорректный секрет установки")

    /**
     * An anonymous installation keeps its device account. An installation bound to a signed-in account
     * (a registration after sign-out) is detached from it and gets a new anonymous device account.
     */
    private fun register(body: JSONObject): JSONObject {
        val secret = secret(body)
        devices.values.firstOrNull { it.secret == secret && accounts[it.accountId]?.method != "device" }?.let { devices.remove(it.id) }
        val device = devices.values.firstOrNull { it.secret == secret }
            ?: Device(hex(16), newAccount("device").id, deviceName(body), secret, now()).also { devices[it.id] = it }
        device.lastSeen = now()
        return accountJson(accounts.getValue(device.accountId), device)
    }

    private fun deviceName(body: JSONObject) = body.optString("deviceName").trim().take(100).ifBlank { throw Fail(400, "Не указано имя устройства") }

    /** Binds the signing-in device to the account, within the account's device limit. */
    private fun bind(account: Account, body: JSONObject): JSONObject {
        val secret = secret(body)
        var device = devices.values.firstOrNull { it.secret == secret }
        if (device?.accountId != account.id) {
            val bound = devices.values.filter { it.accountId == account.id }
            val replace = body.opt("replaceDeviceId").takeIf { it is String } as String?
            if (replace != null) {
                devices[replace]?.takeIf { it.accountId == account.id } ?: throw Fail(404, "Устройство для замены не найдено")
                devices.remove(replace)
            } else if (bound.size >= account.deviceLimit) {
                throw Fail(409, body = JSONObject().put("code", "device_limit").put("detail", "Достигнут лимит устройств")
                    .put("devices", JSONArray(bound.map { deviceJson(it, false) })))
            }
            val previous = device?.accountId
            if (device == null) device = Device(hex(16), account.id, deviceName(body), secret, now()).also { devices[it.id] = it }
            else { device.accountId = account.id; device.token = newToken(); device.key = hex(32); device.assignment = null }
            if (previous != null && devices.values.none { it.accountId == previous } && accounts[previous]?.method == "device") accounts.remove(previous)
        }
        device.lastSeen = now()
        return accountJson(account, device)
    }

    private fun deleteAccount(account: Account) {
        accounts.remove(account.id)
        devices.values.removeAll { it.accountId == account.id }
    }

    private fun ticket(device: Device, id: String): Ticket {
        val ticket = tickets[id] ?: throw Fail(404, "Обращение не найдено")
        if (ticket.accountId != device.accountId) throw Fail(403)
        return ticket
    }

    fun addMessage(ticket: Ticket, author: String, text: String) {
        ticket.updated = now()
        ticket.messages += JSONObject().put("id", ++messageIds).put("author", author).put("message", text).put("createdAt", ticket.updated.toString())
    }

    /**
     * This method marks a payment paid. It applies the plan's tier, duration and device limit at
     * once, in the same call. A second call on the same payment throws, because the status is no
     * longer "pending".
     */
    fun completePayment(payment: Payment) {
        if (payment.status != "pending") throw IllegalStateException("payment ${payment.id} is ${payment.status}")
        val account = accounts.getValue(payment.accountId)
        val now = now()
        payment.status = "completed"; payment.completedAt = now
        account.tier = "premium"
        account.premiumUntil = maxOf(now, account.premiumUntil ?: now).plusHours(payment.plan.getLong("durationHours"))
        account.planCode = payment.plan.getString("code")
        account.deviceLimit = payment.plan.getInt("deviceLimit")
    }

    // ---- JSON ----

    private fun quotaResets() = now().withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS).plusMonths(1).toString()

    fun accountJson(account: Account, device: Device): JSONObject = JSONObject()
        .put("accountId", account.id).put("nickname", account.nickname).put("email", account.email)
        .put("phoneMasked", if (account.phone.isEmpty()) "" else mask(account.phone))
        .put("authenticationMethod", account.method.takeIf { it != "device" }) // none yet: the client reads "google"
        .put("deviceId", device.id).put("deviceToken", device.token).put("clientAccessKey", device.key)
        .put("entitlementTier", account.tier).put("premiumUntil", account.premiumUntil?.toString()).put("premiumLifetime", false)
        .put("freeQuotaBytes", FREE_QUOTA).put("freeUsedBytes", account.usedBytes)
        .put("freeRemainingBytes", maxOf(0L, FREE_QUOTA - account.usedBytes)).put("quotaResetsAt", quotaResets())
        .put("deviceLimit", account.deviceLimit).put("planCode", account.planCode).put("enabled", true)

    private fun deviceJson(device: Device, current: Boolean) = JSONObject()
        .put("id", device.id).put("name", device.name).put("platform", "android").put("current", current)
        .put("createdAt", device.created.toString()).put("lastSeenAt", device.lastSeen?.toString())
        .put("freeUsedBytes", device.usedBytes).put("freeRemainingBytes", maxOf(0L, FREE_QUOTA - accounts.getValue(device.accountId).usedBytes))
        .put("quotaResetsAt", quotaResets())

    private fun paymentJson(payment: Payment) = JSONObject()
        .put("id", payment.id).put("status", payment.status).put("amountKopecks", payment.plan.getInt("priceKopecks"))
        .put("subscriptionDays", payment.plan.getInt("durationHours") / 24).put("planCode", payment.plan.getString("code"))
        .put("checkoutUrlAndroid", "https://pay.quietnode.example/sbp/${payment.id}")
        .put("expiresAt", payment.created.plusMinutes(15).toString()).put("completedAt", payment.completedAt?.toString())

    private fun ticketJson(ticket: Ticket) = JSONObject()
        .put("id", ticket.id).put("subject", ticket.subject).put("status", ticket.status)
        .put("createdAt", ticket.created.toString()).put("updatedAt", ticket.updated.toString())
        .put("unreadByUser", ticket.unread).put("messages", JSONArray(ticket.messages))
}
