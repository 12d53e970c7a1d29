/*
 * Coroutine body that loads one support ticket: the ticket id must match ApiClient.hex32Pattern,
 * then /api/v2/support/ plus the id is fetched with GET and the stored token, and
 * ApiClient.parseSupportTicket builds the result, the same parser used when a ticket is created.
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

public final class GetSupportTicketRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $ticketId;
    public final String $token;

    public GetSupportTicketRequest(String ticketId, String token, Continuation continuation) {
        super(2, continuation);
        this.$ticketId = ticketId;
        this.$token = token;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GetSupportTicketRequest(this.$ticketId, this.$token, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((GetSupportTicketRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Validating first keeps any id that fails the pattern out of the request path.
        if (ApiClient.hex32Pattern.matches(this.$ticketId)) {
            return ApiClient.parseSupportTicket(ApiClient.requestObject("/api/v2/support/" + this.$ticketId, "GET", null, this.$token));
        }
        // A bad id reaches the caller as IllegalArgumentException, not as an ApiException.
        throw new IllegalArgumentException("Failed requirement.");
    }
}
