/*
 * Function object that strips leading and trailing whitespace from a string.
 */
package app.controlplane

object TrimFunction : kotlin.jvm.functions.Function1<kotlin.String, kotlin.String> {
    override fun invoke(s: String): String {
        return s.trim()
    }
}
