package app.controlplane;

/**
 * Continuation frame for cancelJoinAndRun. The resume value goes into lookupResult, not result.
 */
public final class ConfigLookupContinuation extends B3.c_2 {

	public final ShutdownSequencer owner;
    public J3.a_2 job;
    public Object result;
    public Object lookupResult;
    public int label;

    public ConfigLookupContinuation(final ShutdownSequencer $receiver, final B3.c_2 continuation) {
        super(continuation);
        this.owner = $receiver;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.lookupResult = $result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.cancelJoinAndRun(null, null, null, this);
    }
}
