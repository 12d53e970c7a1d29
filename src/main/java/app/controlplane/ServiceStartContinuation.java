/*
 * Saved state for a suspended CalsaTraNetworkService.awaitNetwork call, with networkService,
 * savedArgument and savedCounter kept across suspension. Each resume stores the value in result,
 * sets the top bit of label and re-enters awaitNetwork with 0 and this object.
 */
package app.controlplane;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.core.DatabaseOpener;

import ru.calsatra.network.vpn.CalsaTraNetworkService;

public final class ServiceStartContinuation extends ContinuationImpl {

	public final CalsaTraNetworkService serviceOwner;
    public CalsaTraNetworkService networkService;
    public int savedArgument;
    public int savedCounter;
    public Object result;
    public int label;

    public ServiceStartContinuation(final CalsaTraNetworkService owner, final ContinuationImpl continuation) {
        super(continuation);
        this.serviceOwner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object $result) {
        result = $result;
        label |= Integer.MIN_VALUE;
        DatabaseOpener holder = CalsaTraNetworkService.nativeLoader;
        return this.serviceOwner.awaitNetwork(0, this);
    }
}
