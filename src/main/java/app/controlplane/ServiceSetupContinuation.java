/*
 * Saved state for a suspended CalsaTraNetworkService.stopTunnel call, with networkService kept
 * across suspension. Each resume stores the value in result, sets the top bit of label so the
 * callee sees a resume, and re-enters stopTunnel with this object.
 */
package app.controlplane;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import ru.calsatra.network.vpn.CalsaTraNetworkService;

public final class ServiceSetupContinuation extends ContinuationImpl {

	public final CalsaTraNetworkService service;
    public CalsaTraNetworkService networkService;
    public Object result;
    public int label;

    public ServiceSetupContinuation(final CalsaTraNetworkService owner, final ContinuationImpl continuation) {
        super(continuation);
        this.service = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return CalsaTraNetworkService.stopTunnel(service, this);
    }
}
