/*
 * Coroutine body that fetches account settings: a GET to /api/v2/account/status with the stored
 * token and no body, whose reply ApiClient.parseAccountSettings turns into the result. It
 * completes in one step without suspending.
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

public final class GetAccountStatusRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $token;

    public GetAccountStatusRequest(String token, Continuation continuation) {
        super(2, continuation);
        this.$token = token;
    }

    /**
     * Each launch gets a new instance holding the same token.
     */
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
        // Stops with the failure if the coroutine was resumed with one.
        ResultKt.throwOnFailure(obj);
        return ApiClient.parseAccountSettings(ApiClient.requestObject("/api/v2/account/status", "GET", null, this.$token));
    }
}
