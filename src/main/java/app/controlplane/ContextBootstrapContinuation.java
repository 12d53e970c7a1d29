package app.controlplane;

import android.content.Context;

/**
 * Continuation frame for recoverConnection. Action and context are kept across suspension.
 */
public final class ContextBootstrapContinuation extends B3.c_2 {

	public final Watchdog owner;
    public String action;
    public Context context;
    public Object result;
    public int label;

    public ContextBootstrapContinuation(final Watchdog $receiver, final B3.c_2 continuation) {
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
