/*
 * Coroutine body that adds a message to an existing support ticket. After the ticket id passes
 * ApiClient.hex32Pattern, the text is POSTed as the message field of a JSON body to the ticket's
 * messages path, using the stored token, and the reply object is returned unparsed. Only the
 * ticket id is checked locally.
 */
package account.api;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.jvm.functions.Function2;

import hashing.HashUtils;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;
import app.coroutine.LambdaWithArity;

public final class SendSupportMessageRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $ticketId;
    public final String $message;
    public final String $token;

    public SendSupportMessageRequest(String ticketId, String message, String token, Continuation continuation) {
        super(2, continuation);
        this.$ticketId = ticketId;
        this.$message = message;
        this.$token = token;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SendSupportMessageRequest(this.$ticketId, this.$message, this.$token, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SendSupportMessageRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            if (ApiClient.hex32Pattern.matches(this.$ticketId)) {
                JSONObject put = new JSONObject().put("message", this.$message);
                // The path is given to HashUtils.concat as three parts: /api/v2/support/, the
                // ticket id, and /messages.
                return ApiClient.requestObject(HashUtils.concat("/api/v2/support/", this.$ticketId, "/messages"), "POST", put, this.$token);
            }
            // A ticket id that fails the pattern throws here, before any request is made.
            throw new IllegalArgumentException("Failed requirement.");
        } catch (Throwable th) {
            // Checked exceptions from requestObject pass through without wrapping.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
