/*
 * Saved state for a suspended ShutdownSequencer.cancelJoinAndRun call. Each resume stores the
 * incoming value in lookupResult and re-enters cancelJoinAndRun with this object.
 */
package app.controlplane;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class ConfigLookupContinuation extends ContinuationImpl {

	public final ShutdownSequencer owner;
    public Function0 job;
    public Object result;
    public Object lookupResult;
    public int label;

    public ConfigLookupContinuation(final ShutdownSequencer $receiver, final ContinuationImpl continuation) {
        super(continuation);
        this.owner = $receiver;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.lookupResult = $result;
        // Setting the top bit of label lets the callee recognize this object as its own resumed
        // frame rather than a caller's continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.cancelJoinAndRun(null, null, null, this);
    }
}
