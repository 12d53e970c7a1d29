package app.controlplane;

import kotlinx.coroutines.CoroutineScope;

import ru.calsatra.network.vpn.CalsaTraNetworkService;

/**
 * Reconnects with the stored config, tied to the session generation it was created for.
 */
public final class ConfigRetryCoroutine extends B3.i_2 implements J3.e_2 {
    public final CalsaTraNetworkService service;
    public final int sessionId;
    public final VpnConfig config;

    public ConfigRetryCoroutine(final CalsaTraNetworkService owner, final int sessionId, final VpnConfig config, final z3.d_2 continuation) {
        super(2, continuation);
        this.service = owner;
        this.sessionId = sessionId;
        this.config = config;
    }

    @Override
    public final z3.d_2 create(Object value, z3.d_2 continuation)
    {
        return new ConfigRetryCoroutine(this.service, this.sessionId, this.config, continuation);
    }

    @Override
    public final Object invoke(Object value, Object continuation)
    {
        ConfigRetryCoroutine coroutine = (ConfigRetryCoroutine) create((CoroutineScope) value,
                (z3.d_2) continuation);
        u3.m_2 unit = u3.m_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        A3.a_2 $COROUTINE_SUSPENDED = A3.a_2.COROUTINE_SUSPENDED;
        o2.l_2.n($result);
        // Each check drops a stale retry: the session ended, a newer generation started, or a stop
        // is under way.
        if (this.service.sessionActive && this.service.generation.get() == this.sessionId && !this.service.stopping) {
            this.service.connect(this.config, true);
        }

        return u3.m_2.a;
    }
}
