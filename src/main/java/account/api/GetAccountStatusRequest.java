package account.api;

import app.coroutine.LambdaWithArity;

import suspension.CoroutineSingletons;

import functions.Function2;

import results.CoroutineUtils;

import core.Unit;

import continuation.Continuation;

import kotlinx.coroutines.CoroutineScope;

/**
 * Reads the account status with the account token. The token is passed through without any checks,
 * and any error from the request or parsing propagates as thrown.
 */
public final class GetAccountStatusRequest extends LambdaWithArity implements Function2 {
    public final String $token;

    public GetAccountStatusRequest(String str, Continuation continuation) {
        super(2, continuation);
        this.$token = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GetAccountStatusRequest(this.$token, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((GetAccountStatusRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(obj);
        return ApiClient.parseAccountSettings(ApiClient.requestObject("/api/v2/account/status", "GET", null, this.$token));
    }
}
