/*
 * Continuation base that keeps a coroutine context and caches the interceptor-wrapped version of
 * itself. intercepted() asks the context's ContinuationInterceptor once and reuses the answer, and
 * releaseIntercepted hands that wrapper back and marks the frame completed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.CompletedContinuation

abstract class InterceptingContinuation : BaseContinuationImpl {
    private val _context: CoroutineContext?

    @Transient
    private var intercepted: Continuation<Any?>? = null

    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    constructor(completion: Continuation<Any?>?, context: CoroutineContext?) : super(completion) {
        this._context = context
    }

    /**
     * Throws when built with a null completion and no explicit context, since _context is then
     * null.
     */
    override val context: CoroutineContext
        get() = _context!!

    /**
     * Only the first call consults the interceptor; with none in the context the continuation
     * itself is cached and returned.
     */
    fun intercepted(): Continuation<Any?> =
        intercepted ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
            .also { intercepted = it }

    /**
     * Release goes to the interceptor only when it actually wrapped this frame; afterwards
     * CompletedContinuation stands in the cache.
     */
    override fun releaseIntercepted() {
        val i = intercepted
        if (i != null && i !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(i)
        }
        intercepted = CompletedContinuation
    }
}
