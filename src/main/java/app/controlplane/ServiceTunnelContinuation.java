/*
 * Saved state for a suspended CalsaTraNetworkService.runConnectLoop call. It keeps the loop's
 * values across suspension: the network, config, profile name, address and route lists, the retry,
 * limit and attempt counters, and a TunnelMode snapshot.
 */
package app.controlplane;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import android.net.Network;

import java.util.List;

import ru.calsatra.network.vpn.CalsaTraNetworkService;

public final class ServiceTunnelContinuation extends ContinuationImpl {

	public final CalsaTraNetworkService service;
    public CalsaTraNetworkService networkService;
    public TunnelMode stateSnapshot;

    public Network network;
    public VpnConfig config;
    public String profileName;
    public List addresses;
    public List routes;
    public int retryCount;
    public int attemptLimit;
    public int attempt;
    public Object result;
    public int label;

    public ServiceTunnelContinuation(final CalsaTraNetworkService owner, final ContinuationImpl continuation) {
        super(continuation);
        this.service = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        // Every argument is passed as null or 0. The values the loop works with are the ones saved
        // in this object's fields, and the flagged label marks the call as a resume.
        return CalsaTraNetworkService.runConnectLoop(
                service,
                null,
                null,
                null,
                null,
                null,
                null,
                0,
                this
        );
    }
}
