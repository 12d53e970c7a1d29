/*
 * Suspend block that reconnects the service with a given VpnConfig, but only while the session
 * that launched it is still current. create copies the captured service, session id and config
 * into a fresh instance. invoke builds that instance and runs it at once. invokeSuspend checks the
 * guard and calls connect with true as its second argument.
 */
package app.controlplane;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import ru.calsatra.network.vpn.CalsaTraNetworkService;

public final class ConfigRetryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CalsaTraNetworkService service;
    public final int sessionId;
    public final VpnConfig config;

    public ConfigRetryCoroutine(final CalsaTraNetworkService owner, final int sessionId, final VpnConfig config, final Continuation continuation) {
        super(2, continuation);
        this.service = owner;
        this.sessionId = sessionId;
        this.config = config;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation)
    {
        return new ConfigRetryCoroutine(this.service, this.sessionId, this.config, continuation);
    }

    @Override
    public final Object invoke(Object value, Object continuation)
    {
        ConfigRetryCoroutine coroutine = (ConfigRetryCoroutine) create((CoroutineScope) value,
                (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        // The value from invokeSuspend is dropped, so invoke always returns Unit.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons $COROUTINE_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        // The retry is skipped if the session is inactive, if a newer generation has replaced
        // sessionId or if a stop was requested, so a late retry cannot revive a stopped or
        // replaced session.
        if (this.service.sessionActive && this.service.generation.get() == this.sessionId && !this.service.stopRequested.get()) {
            this.service.connect(this.config, true);
        }

        return Unit.INSTANCE;
    }
}
