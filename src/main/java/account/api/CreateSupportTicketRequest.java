/*
 * Coroutine body that files a new support ticket: invoke builds a fresh copy through create, then
 * runs invokeSuspend, which sends the subject and message as a JSON POST to /api/v2/support with
 * the stored token and turns the reply into a ticket with ApiClient.parseSupportTicket. The body
 * never returns COROUTINE_SUSPENDED, so the whole request runs in one step on the calling thread.
 */
package account.api;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;
import app.coroutine.LambdaWithArity;

public final class CreateSupportTicketRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $subject;
    public final String $message;
    public final String $token;

    public CreateSupportTicketRequest(String subject, String message, String token, Continuation continuation) {
        super(2, continuation);
        this.$subject = subject;
        this.$message = message;
        this.$token = token;
    }

    /**
     * Copies the captured subject, message and token into a new instance bound to the given
     * continuation; the scope argument is not kept.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CreateSupportTicketRequest(this.$subject, this.$message, this.$token, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CreateSupportTicketRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            // Throws at once if the coroutine was resumed with a failure; on a normal start obj is
            // Unit.
            ResultKt.throwOnFailure(obj);
            JSONObject put = new JSONObject().put("subject", this.$subject).put("message", this.$message);
            return ApiClient.parseSupportTicket(ApiClient.requestObject("/api/v2/support", "POST", put, this.$token));
        } catch (Throwable th) {
            // Checked exceptions from requestObject, such as an IOException, pass through
            // unchanged although this method declares none.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
