package app.controlplane;

import android.app.Service;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;

import ru.calsatra.network.vpn.CalsaTraNetworkService;

/**
 * Moves the service to ERROR and stops it, but only for the session generation it was launched
 * with.
 */
public final class ServiceStopCoroutine extends B3.i_2 implements J3.e_2 {
    public Object scope;
    public final CalsaTraNetworkService service;
    public final int sessionId;

    public ServiceStopCoroutine(final CalsaTraNetworkService owner, final int generation, final z3.d_2 continuation) {
        super(2, continuation);
        this.service = owner;
        this.sessionId = generation;
    }

	@Override
    public final z3.d_2 create(Object value, z3.d_2 continuation)
    {
        ServiceStopCoroutine copy = new ServiceStopCoroutine(this.service, this.sessionId, continuation);
        // The launch scope is kept here because invokeSuspend reads it from this field.
        copy.scope = value;
        return copy;
    }

    @Override
    public final Object invoke(Object value, Object continuation)
    {
        ServiceStopCoroutine coroutine = (ServiceStopCoroutine) create((CoroutineScope) value,
                (z3.d_2) continuation);
        u3.m_2 unit = u3.m_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        A3.a_2 $COROUTINE_SUSPENDED = A3.a_2.COROUTINE_SUSPENDED;
        o2.l_2.n($result);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        // Only the current generation that is not already stopping reports the error and stops.
        if (this.service.generation.get() == this.sessionId && !this.service.stopping) {
            // Cleared first, so retry and TCP-stop coroutines for this generation no longer act.
            this.service.sessionActive = false;
            MutableStateFlow stateFlow = VpnStateFlows.connectionState;
            VpnStateFlows.setConnectionState(ConnectionState.ERROR);
            VpnStateFlows.setErrorMessage(null);
            Service stoppingService = this.service;
            try {
                // Argument 1 also removes the notification. A failure is caught so stopSelf still
                // runs.
                stoppingService.stopForeground(1);
            } catch (Throwable error) {
                o2.l_2.h(error);
            }

            this.service.stopSelf();
        }

        return u3.m_2.a;
    }
}
