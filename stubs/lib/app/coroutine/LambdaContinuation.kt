// Stand-in for kotlin's internal kotlin.coroutines.jvm.internal.RestrictedContinuationImpl, the base that
// app/coroutine/BinaryLambda.kt (a copy of RestrictedSuspendLambda) extends: it hands on to the real class.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

abstract class LambdaContinuation(completion: Continuation<Any?>?) : RestrictedContinuationImpl(completion)
