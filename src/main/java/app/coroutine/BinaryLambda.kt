/*
 * Base for suspend lambdas taking two arguments, built on the restricted continuation and
 * reporting a fixed arity of 2 through FunctionBase.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

public abstract class BinaryLambda(completion: Continuation<Any?>?) :
    RestrictedContinuationImpl(completion), FunctionBase<Any?> {
    override val arity: Int get() = 2

    /**
     * With no completion the object is rendered by Reflection as a lambda; once it has one, the
     * continuation's own toString is used.
     */
    override fun toString(): String =
        if (completion == null) {
            Reflection.renderLambdaToString(this as BinaryLambda)
        } else {
            super.toString()
        }
}
