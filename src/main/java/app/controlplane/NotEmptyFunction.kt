/*
 * Predicate that is true for any non-empty string, including whitespace-only ones.
 */
package app.controlplane

object NotEmptyFunction : kotlin.jvm.functions.Function1<kotlin.String, kotlin.Boolean> {
    override fun invoke(s: String): Boolean {
        return s.isNotEmpty()
    }
}
