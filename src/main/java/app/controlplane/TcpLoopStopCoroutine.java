/*
 * Suspend block that stops the native TCP channel loop for one session, but only while that
 * session is still active and its generation is still current. create rebuilds the block from the
 * captured service, session id and reason. invoke runs it at once and returns Unit.
 */
package app.controlplane;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import ru.calsatra.core.NativeCore;
import ru.calsatra.network.vpn.CalsaTraNetworkService;

public final class TcpLoopStopCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CalsaTraNetworkService service;
    public final int sessionId;
    public final String reason;

    public TcpLoopStopCoroutine(final CalsaTraNetworkService owner, final int sessionId, final String reason, final Continuation continuation) {
        super(2, continuation);
        this.service = owner;
        this.sessionId = sessionId;
        this.reason = reason;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation)
    {
        return new TcpLoopStopCoroutine(this.service, this.sessionId, this.reason, continuation);
    }

    @Override
    public final Object invoke(Object value, Object continuation)
    {
        TcpLoopStopCoroutine coroutine = (TcpLoopStopCoroutine) create((CoroutineScope) value,
                (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons $COROUTINE_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        boolean sessionActive = this.service.sessionActive;
        Unit unit = Unit.INSTANCE;
        // A stale block, for example one launched for generation 3 after generation moved to 4,
        // does nothing.
        if (sessionActive && this.service.generation.get() == this.sessionId) {

                this.service.getClass();
                NativeCore nativeCore = NativeCore.INSTANCE;
                // stopTcpChannelLoop on the NativeCore singleton takes no session argument, so
                // only the check above keeps a stale block from stopping a newer session's loop.
                nativeCore.stopTcpChannelLoop();

        }

        return unit;
    }
}
