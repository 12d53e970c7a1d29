/*
 * Suspend-lambda base with a caller-given arity on the intercepting continuation; without a
 * completion it renders through Reflection as a lambda, otherwise as the continuation does.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

public abstract class LambdaWithArity(override val arity: Int, completion: Continuation<Any?>?) :
    InterceptingContinuation(completion), FunctionBase<Any?> {

    override fun toString(): String =
        if (completion == null) {
            Reflection.renderLambdaToString(this)
        } else {
            super.toString()
        }
}
