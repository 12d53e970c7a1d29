/*
 * Continuation frame for a suspending call: on resume it saves the result, flags label and
 * re-enters RangeChecks.execute with itself, so that call receives the saved result, stateMachine
 * and label through this frame.
 */
package app.menu;

import app.coroutine.InterceptingContinuation;

import kotlin.coroutines.Continuation;

import layout.RangeChecks;

import androidx.compose.ui.input.pointer.AwaitPointerEventScope;

public final class ContentState extends InterceptingContinuation {
    public Object result;
    public AwaitPointerEventScope stateMachine;
    public int label;

    public ContentState(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // high bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return RangeChecks.execute(null, this);
    }
}
