/*
 * Combines two arguments according to kind, acting as a two-argument function for
 * cancellation-guarded callbacks and for folds over coroutine contexts. Kinds 0 to 2 run the
 * action only when the signal is not cancelled. Kinds 3, 4, 7 and 8 are fold steps that detect
 * copyable thread elements, copy them for a child, count elements, or build a comma-separated
 * description. Kind 5 returns the first argument, kind 6 pairs both into an immutable map entry,
 * and the default kind adds an element to a context while keeping the interceptor last.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.reliability

import android.os.CancellationSignal
import cancellation.CancellationSupport
import kotlinx.coroutines.CopyableThreadContextElement
import kotlinx.coroutines.debug.internal.ConcurrentWeakMap
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import signin.CancellationChecks

class CombinerFunction(val kind: Int) :  (Any?, Any?)-> Any? {

    override fun invoke(first: Any?, second: Any?): Any? {
        when(kind){
            0-> { CancellationSupport.invokeIfNotCancelled(
                first as CancellationSignal?, second as () -> Unit )
                return Unit}
            1-> {
                if(!CancellationChecks.isCancelled(first as CancellationSignal? ))
                {(second as ()-> Unit).invoke()}
                return Unit
            }
            2-> {
                if(!CancellationChecks.isCancelled(first as CancellationSignal? ))
                {(second as ()-> Unit).invoke()}
                return Unit
            }
            // The flag stays true once set, and it becomes true as soon as any element is a
            // CopyableThreadContextElement.
            3-> return first as Boolean || second is CopyableThreadContextElement<*>
            4-> return (first as CoroutineContext) + (second as CoroutineContext.Element).let { if (it is CopyableThreadContextElement<*>) it.copyForChild() else it }
            5-> return first
            6-> return java.util.AbstractMap.SimpleImmutableEntry(first, second)
            7-> return first as Int + 1
            // Example: folding element A into an empty string gives "A", and then element B gives
            // "A, B".
            8-> { val element = second as CoroutineContext.Element
                return if ((first as String).isEmpty()) { element.toString() }
                else { first + ", " + element } }
            else -> {
                // Adds the element to the accumulated context, keeping the interceptor last.
                val element = second as CoroutineContext.Element
                var result: CoroutineContext = element
                // Any existing element with the same key is removed first, so the new element
                // replaces it rather than appearing twice.
                val removed = (first as CoroutineContext).minusKey(element.key)
                // If the context held only that key, the result is the element alone.
                if (removed !== EmptyCoroutineContext) {
                    val interceptor = removed[ContinuationInterceptor]
                    if (interceptor == null) result = CombinedContext(removed, element) else {
                        // Make sure that the interceptor is always at the tail of the context.
                        val left = removed.minusKey(ContinuationInterceptor)
                        result = if (left === EmptyCoroutineContext) {
                            CombinedContext(element, interceptor)
                        } else {
                            CombinedContext(
                                CombinedContext(left, element),
                                interceptor
                            )
                        }
                    }
                }
                return result
            }
        }

    }
}
