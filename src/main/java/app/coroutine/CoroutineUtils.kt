package app.coroutine

import app.cache.Subscription
import kotlin.coroutines.Continuation

/**
 * Public and reassignable from anywhere; starts as null.
 */
@JvmField
var currentState: Subscription? = null

@JvmField
val EMPTY_STATE = Subscription(null, null, null, 1)

// Only the non-null check of the frame parameter runs here.
fun requireFrame(frame: Continuation<*>) {
}
