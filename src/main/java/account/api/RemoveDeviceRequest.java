/*
 * Coroutine body that unlinks a device from the account: the device id must match
 * ApiClient.hex32Pattern, then a DELETE with no body goes to /api/v2/account/devices/ plus the id,
 * using the stored token, and the reply object is returned unparsed.
 */
package account.api;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;
import app.coroutine.LambdaWithArity;

public final class RemoveDeviceRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $deviceId;
    public final String $token;

    public RemoveDeviceRequest(String deviceId, String token, Continuation continuation) {
        super(2, continuation);
        this.$deviceId = deviceId;
        this.$token = token;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RemoveDeviceRequest(this.$deviceId, this.$token, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RemoveDeviceRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Validation comes before the path is built, so an id that fails the pattern is never
        // sent.
        if (ApiClient.hex32Pattern.matches(this.$deviceId)) {
            return ApiClient.requestObject("/api/v2/account/devices/" + this.$deviceId, "DELETE", null, this.$token);
        }
        // A bad id surfaces as IllegalArgumentException with the generic message 'Failed
        // requirement.'.
        throw new IllegalArgumentException("Failed requirement.");
    }
}
