/*
 * Coroutine body that fetches a sign-in nonce: an unauthenticated GET to
 * /api/v3/account/google/nonce whose reply must hold the string fields nonce and expiresAt, which
 * are returned together as a GoogleNonce.
 */
package account.api;

import java.time.OffsetDateTime;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;
import app.coroutine.LambdaWithArity;

public final class GoogleNonceRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public GoogleNonceRequest(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    /**
     * Always builds the new instance with arity 2, whatever arity this one was given.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GoogleNonceRequest(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((GoogleNonceRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        JSONObject requestObject = ApiClient.requestObject("/api/v3/account/google/nonce", "GET", null, null);
        String requireString = ApiClient.requireString(requestObject, "nonce");
        String requireString2 = ApiClient.requireString(requestObject, "expiresAt");
        // The parsed value is discarded; this only rejects an expiry that is not an ISO offset
        // date-time, such as one lacking the offset, with DateTimeParseException.
        OffsetDateTime.parse(requireString2);
        return new GoogleNonce(requireString, requireString2);
    }
}
