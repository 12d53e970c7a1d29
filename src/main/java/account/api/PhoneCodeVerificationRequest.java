/*
 * Coroutine body that finishes phone sign-in with the code from a phone challenge. It first checks
 * the challenge id against ApiClient.hex32Pattern and requires the code to be exactly four digits.
 * It then builds the same device-bound body as the Google sign-in flow: installation secret,
 * device name, optional device to replace, fixed client version and platform, and hardware fields.
 * The body is POSTed to /api/v3/account/phone without an auth token and the reply is parsed with
 * ApiClient.parseAccount. A failed check throws IllegalArgumentException before any device data is
 * read.
 */
package account.api;

import android.app.Application;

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

public final class PhoneCodeVerificationRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $challengeId;
    public final String $code;
    public final Application $application;
    public final String $replaceDeviceId;

    /**
     * The application comes first here but third among the fields; create passes its arguments in
     * this constructor order.
     */
    public PhoneCodeVerificationRequest(Application application, String challengeId, String code, String replaceDeviceId, Continuation continuation) {
        super(2, continuation);
        this.$challengeId = challengeId;
        this.$code = code;
        this.$application = application;
        this.$replaceDeviceId = replaceDeviceId;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PhoneCodeVerificationRequest(this.$application, this.$challengeId, this.$code, this.$replaceDeviceId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PhoneCodeVerificationRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            if (ApiClient.hex32Pattern.matches(this.$challengeId)) {
                String code = this.$code;
                // A code of '123' or '12345' fails the length check before the digit loop runs.
                if (code.length() != 4) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Character.isDigit accepts any Unicode decimal digit, not only 0 to 9.
                for (int i = 0; i < code.length(); i++) {
                    if (!Character.isDigit((char) code.charAt(i))) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }
                Application application = this.$application;
                DeviceInfo deviceInfo = AccountStore.getDeviceInfo(application);
                JSONObject put = new JSONObject().put("challengeId", this.$challengeId).put("code", this.$code).put("installationSecret", AccountStore.getOrCreateInstallationSecret(application)).put("deviceName", ApiClient.deviceName());
                Object replaceDeviceId = this.$replaceDeviceId;
                // JSONObject.NULL keeps the key with an explicit null; putting a Java null would
                // drop the key.
                if (replaceDeviceId == null) {
                    replaceDeviceId = JSONObject.NULL;
                }
                JSONObject put2 = put.put("replaceDeviceId", replaceDeviceId).put("clientVersion", "31.0.13").put("platform", "android");
                String fingerprint = deviceInfo.fingerprint;
                // A blank fingerprint becomes JSON null.
                JSONObject put3 = put2.put("hardwareFingerprint", StringsKt.isBlank(fingerprint) ? JSONObject.NULL : fingerprint).put("hardwareBrand", deviceInfo.brand).put("hardwareModel", deviceInfo.model).put("hardwareOsVersion", deviceInfo.osVersion);
                return ApiClient.parseAccount(ApiClient.requestObject("/api/v3/account/phone", "POST", put3, null));
            }
            // Reached only when the challenge id fails the pattern.
            throw new IllegalArgumentException("Failed requirement.");
        } catch (Throwable th) {
            // Checked exceptions pass through without wrapping.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
