/*
 * Coroutine body that removes the phone number from the account after a confirmation code. The
 * challenge id must match ApiClient.hex32Pattern and the code must be exactly four digits; only
 * then is a DELETE sent to /api/v3/account/phone with the challenge id, the code and a fixed
 * DELETE confirmation, using the stored token. The reply object is returned unparsed.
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

public final class DeletePhoneRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $challengeId;
    public final String $code;
    public final String $token;

    public DeletePhoneRequest(String challengeId, String code, String token, Continuation continuation) {
        super(2, continuation);
        this.$challengeId = challengeId;
        this.$code = code;
        this.$token = token;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeletePhoneRequest(this.$challengeId, this.$code, this.$token, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DeletePhoneRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            if (ApiClient.hex32Pattern.matches(this.$challengeId)) {
                String code = this.$code;
                // Length is checked first: '123' and '12345' both fail here.
                if (code.length() != 4) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Each character must pass Character.isDigit, so '12a4' fails at index 2; that
                // method also accepts non-ASCII decimal digits.
                for (int i = 0; i < code.length(); i++) {
                    if (!Character.isDigit((char) code.charAt(i))) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }
                JSONObject put = new JSONObject().put("challengeId", this.$challengeId).put("code", this.$code).put("confirmation", "DELETE");
                return ApiClient.requestObject("/api/v3/account/phone", "DELETE", put, this.$token);
            }
            // Reached when the challenge id does not match the pattern; no request is sent.
            throw new IllegalArgumentException("Failed requirement.");
        } catch (Throwable th) {
            // Checked exceptions from requestObject escape without wrapping.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
