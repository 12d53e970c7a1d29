/*
 * Finishes a stop of CalsaTraNetworkService by either restarting or shutting the service down. It
 * clears stopRequested and takes any queued config. With a queued config it reconnects. Without
 * one it leaves the foreground and stops the service, preferring the service's current start id
 * and falling back to the id captured at launch.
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

import app.core.DatabaseOpener;

import ru.calsatra.network.vpn.CalsaTraNetworkService;

public final class ServiceShutdownCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object scope;
	public final CalsaTraNetworkService service;
    public final int startId;

    public ServiceShutdownCoroutine(final CalsaTraNetworkService owner, final int startId, final Continuation continuation) {
        super(2, continuation);
        this.service = owner;
        this.startId = startId;
    }
    @Override
    public final Continuation create(Object value, Continuation continuation)
    {
        ServiceShutdownCoroutine copy = new ServiceShutdownCoroutine(this.service, this.startId, continuation);
        // create also stores the launching scope on the new instance, which invokeSuspend reads
        // back.
        copy.scope = value;
        return copy;
    }

    @Override
    public final Object invoke(Object value, Object continuation)
    {
        ServiceShutdownCoroutine coroutine = (ServiceShutdownCoroutine) create((CoroutineScope) value,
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
            Integer singlePending = null;
            // Clearing stopRequested first matters because ConfigRetryCoroutine and
            // ServiceStopCoroutine do nothing while it is set, and after a restart they must act
            // again.
            this.service.stopRequested.set(false);
            VpnConfig restartConfig = this.service.queuedConfig;
            // Taking queuedConfig and nulling it means a queued config is used for one restart
            // only.
            this.service.queuedConfig = null;
            if (restartConfig != null) {
                // A restart also resets cleanupStarted and calls connect with false as its second
                // argument, whereas ConfigRetryCoroutine passes true.
                this.service.cleanupStarted.set(false);
                DatabaseOpener holder = CalsaTraNetworkService.nativeLoader;
                this.service.connect(restartConfig, false);
            } else {
                CalsaTraNetworkService stoppingService = this.service;
                try {
                    // A failure to leave the foreground is caught so the stop below still runs.
                    stoppingService.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                } catch (Throwable error) {
                    ResultKt.createFailure(error);
                }

                // Prefer the service's last start id; fall back to this coroutine's one.
                int candidateId = this.service.startId;
                Integer boxedId = candidateId;
                single:
                {
                    int it = (boxedId).intValue();
                    // Only a positive id is taken. For example, service.startId 7 leads to
                    // stopSelfResult(7), while 0 falls back to this.startId.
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

                // stopSelfResult stops the service only if the id matches its most recent start
                // request. With no positive id at all, stopSelf stops it regardless.
                if (candidateId > 0) {
                    this.service.stopSelfResult(candidateId);
                } else {
                    this.service.stopSelf();
                }
            }
            return Unit.INSTANCE;
        }
}
