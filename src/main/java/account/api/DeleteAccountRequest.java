/*
 * Coroutine body that asks the server to delete the account. It checks the Google ID token and
 * nonce locally, then sends both with a fixed DELETE confirmation as the JSON body of a DELETE to
 * /api/v3/account, using the stored token. The reply object is returned unparsed; a failed check
 * throws IllegalArgumentException before any request is made.
 */
package account.api;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import kotlin.text.StringsKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;
import app.coroutine.LambdaWithArity;

public final class DeleteAccountRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $idToken;
    public final String $nonce;
    public final String $token;

    public DeleteAccountRequest(String idToken, String nonce, String token, Continuation continuation) {
        super(2, continuation);
        this.$idToken = idToken;
        this.$nonce = nonce;
        this.$token = token;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeleteAccountRequest(this.$idToken, this.$nonce, this.$token, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteAccountRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            String idToken = this.$idToken;
            // isBlank counts empty and whitespace-only strings as blank; an ID token of 16385
            // characters also fails and reaches the outer throw.
            if (!StringsKt.isBlank(idToken) && idToken.length() <= 16384) {
                String nonce = this.$nonce;
                // The nonce gets a tighter limit of 256 characters; a 257-character nonce ends at
                // the inner throw.
                if (!StringsKt.isBlank(nonce) && nonce.length() <= 256) {
                    JSONObject put = new JSONObject().put("idToken", this.$idToken).put("nonce", this.$nonce).put("confirmation", "DELETE");
                    return ApiClient.requestObject("/api/v3/account", "DELETE", put, this.$token);
                }
                throw new IllegalArgumentException("Failed requirement.");
            }
            throw new IllegalArgumentException("Failed requirement.");
        } catch (Throwable th) {
            // Rethrows checked failures such as IOException from requestObject without wrapping
            // them.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
