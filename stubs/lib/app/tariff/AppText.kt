// Stands in for the app's hidden-string decoder (AppText.get("…")): no decoder is written, the
// text is handed back as given.
package app.tariff

object AppText {
    fun get(text: String): String = text
}
