/*
 * Suspend block that asks the control plane to release the assignment for a config's URL and
 * client token. The pair is validated first, and releaseAssignment is called only when validation
 * reports no URL error, no token error and a valid result. An exception from reading the URL,
 * validating or releasing is caught, so the block completes with Unit.
 */
package app.controlplane;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ConfigVerifyCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object scope;
	public final VpnConfig config;

    public ConfigVerifyCoroutine(final VpnConfig config, final Continuation continuation) {
        super(2, continuation);
        this.config = config;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation)
    {
        ConfigVerifyCoroutine copy = new ConfigVerifyCoroutine(this.config, continuation);
        // Unlike the constructor, create also records the scope the block is launched in on the
        // new instance.
        copy.scope = value;
        return copy;
    }

    @Override
    public final Object invoke(Object value, Object continuation)
    {
        ConfigVerifyCoroutine coroutine = (ConfigVerifyCoroutine) create((CoroutineScope) value,
                (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons $COROUTINE_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        CoroutineScope launchScope = (CoroutineScope) this.scope;

        // Any failure while releasing the assignment is swallowed.
        l1:
        {
            Throwable failure;
            l2:
            {
                String rawUrl;
                // Reading the URL has its own try, and a failure here jumps straight to the
                // failure handling with failure set.
                try {
                    rawUrl = this.config.controlPlaneUrl;
                } catch (Throwable error) {
                    failure = error;
                    break l2;
                }

                String token = this.config.controlPlaneClientToken;
                try {
                    ControlPlaneSettingsValidation settings = ControlPlaneValidationKt.validateSettings(rawUrl, token);
                    // All three checks must pass, and the call uses the normalizedUrl from
                    // validation rather than the raw URL.
                    if (settings.urlError == null && settings.tokenError == null && settings.isValid()) {
                        CoroutineScope ioScope = ControlPlaneClient.ioScope;
                        ControlPlaneClient.releaseAssignment(settings.normalizedUrl, token, null);
                    }
                    break l1;
                } catch (Throwable error) {
                    failure = error;
                }
            }

            // createFailure only wraps the caught error and its result is discarded, so the block
            // still falls through to return Unit.
            ResultKt.createFailure(failure);
        }

        return Unit.INSTANCE;
    }
}
