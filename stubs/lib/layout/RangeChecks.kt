// Stand-in for compose-foundation's private awaitFirstRightClickDown (context-menu gestures), whose continuation
// app/menu/ContentState.java is and which it re-enters as execute(null, continuation): it awaits pointer events
// until one has the secondary button pressed and every change going down, and returns that event's first change.
// The scope waits in the continuation (stateMachine, label 1) while the await is suspended.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package layout

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.isSecondaryPressed
import app.menu.ContentState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

object RangeChecks {
    private val awaitEvent: suspend AwaitPointerEventScope.() -> PointerEvent = { awaitPointerEvent() }

    @JvmStatic
    fun execute(scope: AwaitPointerEventScope?, completion: Continuation<*>): Any? {
        val state = if (completion is ContentState && completion.label and Int.MIN_VALUE != 0) {
            completion.apply { label -= Int.MIN_VALUE }
        } else {
            ContentState(completion)
        }
        var receiver = scope
        var event: Any? = null
        when (state.label) {
            0 -> throwOnFailure(state.result)
            1 -> {
                throwOnFailure(state.result)
                receiver = state.stateMachine
                event = state.result
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        while (true) {
            if (event is PointerEvent && event.buttons.isSecondaryPressed && event.changes.all { it.changedToDown() }) {
                return event.changes[0]
            }
            state.stateMachine = receiver
            state.label = 1
            event = awaitEvent.startCoroutineUninterceptedOrReturn(receiver!!, state as Continuation<PointerEvent>)
            if (event === COROUTINE_SUSPENDED) return event
        }
    }

    private fun throwOnFailure(result: Any?) {
        if (result is Result.Failure) throw result.exception
    }
}
