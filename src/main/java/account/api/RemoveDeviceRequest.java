package account.api;

import app.coroutine.LambdaWithArity;

import suspension.CoroutineSingletons;

import functions.Function2;

import results.CoroutineUtils;

import core.Unit;

import continuation.Continuation;

import kotlinx.coroutines.CoroutineScope;

/**
 * Unbinds one device from the account, using the account token.
 */
public final class RemoveDeviceRequest extends LambdaWithArity implements Function2 {
    public final String $deviceId;
    public final String $token;

    public RemoveDeviceRequest(String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.$deviceId = str;
        this.$token = str2;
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
        CoroutineUtils.throwOnFailure(obj);
        // The device id must match ApiClient.hex32Pattern before it goes into the path; otherwise
        // IllegalArgumentException is thrown. The raw response object is returned unparsed.
        if (ApiClient.hex32Pattern.matches(this.$deviceId)) {
            return ApiClient.requestObject("/api/v2/account/devices/" + this.$deviceId, "DELETE", null, this.$token);
        }
        throw new IllegalArgumentException("Failed requirement.");
    }
}
