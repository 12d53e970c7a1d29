/*
 * Coroutine body that opens a phone-removal challenge for the signed-in account. It POSTs the
 * phone number and the consent block to /api/v3/account/phone/delete/start with the stored token.
 * The reply must carry a challenge id that matches ApiClient.hex32Pattern, plus the strings
 * maskedPhone, instruction, expiresAt and retryAfter, and these are returned as a
 * PhoneAuthChallenge. DeletePhoneRequest checks its own challenge id against the same pattern.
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

public final class StartPhoneDeletionRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $phone;
    public final String $token;

    public StartPhoneDeletionRequest(String phone, String token, Continuation continuation) {
        super(2, continuation);
        this.$phone = phone;
        this.$token = token;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new StartPhoneDeletionRequest(this.$phone, this.$token, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((StartPhoneDeletionRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            // The phone number is sent as given; it gets no format check on this side.
            JSONObject requestObject = ApiClient.requestObject("/api/v3/account/phone/delete/start", "POST", new JSONObject().put("phone", this.$phone).put("consent", ApiClient.buildConsentJson()), this.$token);
            String requireString = ApiClient.requireString(requestObject, "challengeId");
            // The server's challenge id is checked as well; a reply with a malformed id throws
            // IllegalArgumentException after the request has already been made.
            if (ApiClient.hex32Pattern.matches(requireString)) {
                String requireString2 = ApiClient.requireString(requestObject, "maskedPhone");
                String requireString3 = ApiClient.requireString(requestObject, "instruction");
                String requireString4 = ApiClient.requireString(requestObject, "expiresAt");
                // Both timestamps are parsed only to reject bad formats; the original strings, not
                // the parsed values, go into the result.
                OffsetDateTime.parse(requireString4);
                String requireString5 = ApiClient.requireString(requestObject, "retryAfter");
                OffsetDateTime.parse(requireString5);
                return new PhoneAuthChallenge(requireString, requireString2, requireString3, requireString4, requireString5);
            }
            throw new IllegalArgumentException("Failed requirement.");
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
