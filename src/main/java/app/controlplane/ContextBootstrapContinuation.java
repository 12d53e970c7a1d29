/*
 * Saved state for a suspended Watchdog.recoverConnection call, with action and context kept across
 * suspension. Each resume stores the value, flags the top bit of label and re-enters
 * recoverConnection with this object.
 */
package app.controlplane;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import android.content.Context;

public final class ContextBootstrapContinuation extends ContinuationImpl {

	public final Watchdog owner;
    public String action;
    public Context context;
    public Object result;
    public int label;

    public ContextBootstrapContinuation(final Watchdog $receiver, final ContinuationImpl continuation) {
        super(continuation);
        this.owner = $receiver;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.recoverConnection(null, null, this);
    }
}
