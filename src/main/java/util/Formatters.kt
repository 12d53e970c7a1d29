package util

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/** The device list's figures: a device's last sign-in. */
object Formatters {
    /** "dd.MM.yyyy"; a device never seen, or a date that does not parse, reads "—". */
    fun formatLastLogin(value: String?): String =
        runCatching { OffsetDateTime.parse(value).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) }.getOrDefault("—")
}
