package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Opens a resource once, in the background: [open] starts [load] on [scope] the first time and
 * [completion] finishes when it has run (its value is the load's failure, or null). Teardown awaits
 * [completion] so it never runs against a half-opened resource.
 */
class DatabaseOpener(private val scope: CoroutineScope, private val load: () -> Unit) {
    @Volatile
    var completion: Deferred<Throwable?>? = null
        private set

    fun open() {
        synchronized(this) {
            if (completion == null) {
                completion = scope.async { runCatching { load() }.exceptionOrNull() }
            }
        }
    }
}
