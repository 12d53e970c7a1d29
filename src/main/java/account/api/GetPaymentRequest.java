/*
 * Coroutine body that loads one payment by id: the id is checked against ApiClient.hex32Pattern,
 * appended to /api/v2/payments/, fetched with GET and the stored token, and parsed with
 * ApiClient.parsePayment.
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

public final class GetPaymentRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $paymentId;
    public final String $token;

    public GetPaymentRequest(String paymentId, String token, Continuation continuation) {
        super(2, continuation);
        this.$paymentId = paymentId;
        this.$token = token;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GetPaymentRequest(this.$paymentId, this.$token, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((GetPaymentRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The check runs before the id is joined into the URL path, so an id that does not match
        // never reaches the server.
        if (ApiClient.hex32Pattern.matches(this.$paymentId)) {
            return ApiClient.parsePayment(ApiClient.requestObject("/api/v2/payments/" + this.$paymentId, "GET", null, this.$token));
        }
        // Thrown with the generic message 'Failed requirement.' when the id does not match.
        throw new IllegalArgumentException("Failed requirement.");
    }
}
