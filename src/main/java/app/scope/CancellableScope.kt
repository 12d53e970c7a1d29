package app.scope

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** Область корутин над переданным контекстом; close() отменяет его Job. */
class CancellableScope(
    override val coroutineContext: CoroutineContext
) : AutoCloseable, CoroutineScope {
    /**
     * Cancels the context's Job, ending every coroutine launched in this scope.
     */
    override fun close() = coroutineContext.cancel()
}
