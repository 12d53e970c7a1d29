package app.controlplane;

import kotlinx.coroutines.CoroutineScope;

import ru.calsatra.core.NativeCore;
import ru.calsatra.network.vpn.CalsaTraNetworkService;

/**
 * Stops the native TCP channel loop, but only for the session generation it was created for.
 */
public final class TcpLoopStopCoroutine extends B3.i_2 implements J3.e_2 {
    public final CalsaTraNetworkService service;
    public final int sessionId;
    public final String reason;

    public TcpLoopStopCoroutine(final CalsaTraNetworkService owner, final int sessionId, final String reason, final z3.d_2 continuation) {
        super(2, continuation);
        this.service = owner;
        this.sessionId = sessionId;
        this.reason = reason;
    }

    @Override
    public final z3.d_2 create(Object value, z3.d_2 continuation)
    {
        return new TcpLoopStopCoroutine(this.service, this.sessionId, this.reason, continuation);
    }

    @Override
    public final Object invoke(Object value, Object continuation)
    {
        TcpLoopStopCoroutine coroutine = (TcpLoopStopCoroutine) create((CoroutineScope) value,
                (z3.d_2) continuation);
        u3.m_2 unit = u3.m_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        A3.a_2 $COROUTINE_SUSPENDED = A3.a_2.COROUTINE_SUSPENDED;
        o2.l_2.n($result);
        boolean sessionActive = this.service.sessionActive;
        u3.m_2 unit = u3.m_2.a;
        // Unlike the stop coroutine, this does not check stopping. It skips only when the session
        // is inactive or the generation has moved on.
        if (sessionActive && this.service.generation.get() == this.sessionId) {

                this.service.getClass();
                NativeCore nativeCore = NativeCore.INSTANCE;
                nativeCore.stopTcpChannelLoop();

        }

        return unit;
    }
}
