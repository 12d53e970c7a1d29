package app.controlplane;

import kotlinx.coroutines.CoroutineScope;

import ru.calsatra.network.vpn.CalsaTraNetworkService;

/**
 * Runs after a stop. If a config was queued it reconnects with it; otherwise it leaves the
 * foreground and stops the service.
 */
public final class ServiceShutdownCoroutine extends B3.i_2 implements J3.e_2 {

    public Object scope;
	public final CalsaTraNetworkService service;
    public final int startId;

    public ServiceShutdownCoroutine(final CalsaTraNetworkService owner, final int startId, final z3.d_2 continuation) {
        super(2, continuation);
        this.service = owner;
        this.startId = startId;
    }
    @Override
    public final z3.d_2 create(Object value, z3.d_2 continuation)
    {
        ServiceShutdownCoroutine copy = new ServiceShutdownCoroutine(this.service, this.startId, continuation);
        copy.scope = value;
        return copy;
    }

    @Override
    public final Object invoke(Object value, Object continuation)
    {
        ServiceShutdownCoroutine coroutine = (ServiceShutdownCoroutine) create((CoroutineScope) value,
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
            Integer singlePending = null;
            this.service.stopRequested.set(false);
            VpnConfig restartConfig = this.service.activeConfig;
            // Taking activeConfig and nulling it means a queued config is used for one restart
            // only.
            this.service.activeConfig = null;
            if (restartConfig != null) {
                // Reset before connect, so the new session starts with cleanupStarted false.
                this.service.cleanupStarted.set(false);
                F.s_2 holder = CalsaTraNetworkService.cleanupHolder;
                this.service.connect(restartConfig, false);
            } else {
                CalsaTraNetworkService stoppingService = this.service;
                try {
                    stoppingService.stopForeground(1);
                } catch (Throwable error) {
                    o2.l_2.h(error);
                }

                // Prefer the service's last start id; fall back to this coroutine's one.
                int candidateId = this.service.startId;
                Integer boxedId = candidateId;
                single:
                {
                    int it = (boxedId).intValue();
                    // A start id of zero or less counts as absent, and this coroutine's own id is
                    // used instead.
                    if (it > 0) {
                        singlePending = boxedId;
                        break single;
                    }
                }

                if (singlePending != null) {
                    candidateId = singlePending.intValue();
                } else {
                    candidateId = this.startId;
                }

                // stopSelfResult stops only if the id matches the latest start request. With no
                // positive id, stopSelf stops unconditionally.
                if (candidateId > 0) {
                    this.service.stopSelfResult(candidateId);
                } else {
                    this.service.stopSelf();
                }
            }
            return u3.m_2.a;
        }
}
