// Stand-in for kotlin's internal kotlin.coroutines.jvm.internal.BaseContinuationImpl, the base that
// app/coroutine/InterceptingContinuation.kt (a copy of ContinuationImpl) extends: it hands on to the real class.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

abstract class BaseContinuation(completion: Continuation<Any?>?) : BaseContinuationImpl(completion)
