/*
 * Normalizes and checks control-plane settings. An HTTPS base URL is reduced to scheme, lowercase
 * ASCII host and port, and a device token must match a fixed pattern. The SHA-256 hex and IPv4
 * helpers return null when they reject input. validateSettings checks the URL and the token
 * independently and packs both messages into one result.
 */
package app.controlplane

import java.net.IDN
import java.net.URI

/**
 * Two token kinds share one prefix form, followed by 32 to 128 letters, digits, underscores or
 * hyphens and nothing else.
 */
private val deviceTokenPattern = Regex("^vm_(?:client|device)_[A-Za-z0-9_-]{32,128}$")

internal val serverIdPattern = Regex("^[A-Za-z0-9._:-]{1,128}$")

internal val hostLabelPattern = Regex("^[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?$")

internal fun normalizeSha256(value: String): String? {
    val trimmed = value.trim().lowercase()
    // Upper-case hex is accepted because the value is lowered first; anything other than exactly
    // 64 hex digits yields null.
    return trimmed.takeIf { it.length == 64 && it.all { char -> char.isDigit() || char in 'a'..'f' } }
}

internal fun normalizeHttpsUrl(rawUrl: String): String? = runCatching {
    val value = rawUrl.trim().trimEnd('/')
    val uri = URI(value)
    require(uri.scheme.equals("https", ignoreCase = true))
    require(!uri.host.isNullOrBlank())
    require(uri.rawUserInfo == null && uri.rawQuery == null && uri.rawFragment == null)
    // Only an empty path or a bare slash passes, and the rebuilt URI drops it in any case.
    require(uri.rawPath.isNullOrEmpty() || uri.rawPath == "/")
    require(uri.port == -1 || uri.port in 1..65535)

    URI(
        "https",
        null,
        IDN.toASCII(uri.host).lowercase(),
        uri.port,
        null,
        null,
        null,
    ).toASCIIString()
}.getOrNull()

internal fun normalizeIpv4(value: String): String? {
    val octets = value.trim().split('.')
    if (octets.size != 4 || octets.any { octet -> octet.isEmpty() || (octet.length > 1 && octet[0].equals('0', ignoreCase = false)) }) return null

    val numbers = octets.map { octet -> octet.toIntOrNull()?.takeIf { it in 0..255 } }
    // A single non-numeric octet, or one outside 0..255, nulls the whole result.
    return numbers.takeIf { it.all { octet -> octet != null } }?.joinToString(".")
}

internal fun validateSettings(
    controlPlaneUrl: String,
    deviceToken: String,
): ControlPlaneSettingsValidation {
    val normalizedUrl = controlPlaneUrl.trim().trimEnd('/')
    val normalizedToken = deviceToken.trim()

    // When both fields are blank, no errors are reported, but the empty URL still leaves isValid
    // false.
    if (normalizedUrl.isEmpty() && normalizedToken.isEmpty()) {
        return ControlPlaneSettingsValidation(
            normalizedUrl = "",
            urlError = null,
            tokenError = null,
        )
    }

    val urlError = when {
        normalizedUrl.isEmpty() -> "Укажите HTTPS URL панели"
        normalizeHttpsUrl(normalizedUrl) == null ->
            "Панель должна иметь корректный HTTPS URL без логина, query и fragment"
        else -> null
    }

    val tokenError = when {
        normalizedToken.isEmpty() -> "Укажите токен клиента панели"
        !deviceTokenPattern.matches(normalizedToken) -> "Некорректный токен устройства"
        else -> null
    }

    // An invalid URL yields an empty normalizedUrl alongside its error message.
    return ControlPlaneSettingsValidation(
        normalizedUrl = normalizeHttpsUrl(normalizedUrl).orEmpty(),
        urlError = urlError,
        tokenError = tokenError,
    )
}
