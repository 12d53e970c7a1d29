/*
 * Suspend block that ends a session in an error state. If its generation is still current and no
 * stop is under way, it marks the session inactive and publishes ERROR with a null error message.
 * It then leaves the foreground and stops the service. create, like the other blocks, copies the
 * captured service and generation, and also records the launching scope.
 */
package app.controlplane;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import android.app.Service;

import kotlinx.coroutines.CoroutineScope;

import ru.calsatra.network.vpn.CalsaTraNetworkService;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ServiceStopCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final CalsaTraNetworkService service;
    public final int sessionId;

    public ServiceStopCoroutine(final CalsaTraNetworkService owner, final int generation, final Continuation continuation) {
        super(2, continuation);
        this.service = owner;
        // The constructor's generation argument is stored as sessionId and compared with
        // service.generation when the block runs.
        this.sessionId = generation;
    }

	@Override
    public final Continuation create(Object value, Continuation continuation)
    {
        ServiceStopCoroutine copy = new ServiceStopCoroutine(this.service, this.sessionId, continuation);
        copy.scope = value;
        return copy;
    }

    @Override
    public final Object invoke(Object value, Object continuation)
    {
        ServiceStopCoroutine coroutine = (ServiceStopCoroutine) create((CoroutineScope) value,
                (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons $COROUTINE_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        // Only the current generation that is not already stopping reports the error and stops.
        if (this.service.generation.get() == this.sessionId && !this.service.stopRequested.get()) {
            // Clearing sessionActive first means any ConfigRetryCoroutine or TcpLoopStopCoroutine
            // later run for this session finds it inactive and does nothing.
            this.service.sessionActive = false;
            MutableStateFlow stateFlow = VpnStateFlows.connectionState;
            VpnStateFlows.setConnectionState(ConnectionState.ERROR);
            // The message is cleared to null while the published state is ERROR.
            VpnStateFlows.setErrorMessage(null);
            Service stoppingService = this.service;
            try {
                // STOP_FOREGROUND_REMOVE also removes the notification. A failure is caught so
                // stopSelf still runs.
                stoppingService.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            } catch (Throwable error) {
                ResultKt.createFailure(error);
            }

            // stopSelf without an id stops the service even if newer start requests have arrived.
            this.service.stopSelf();
        }

        return Unit.INSTANCE;
    }
}
