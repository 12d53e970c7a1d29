/*
 * Coroutine body that signs in with a Google ID token and returns the parsed account. It gathers
 * device details and the installation secret from AccountStore and builds one JSON body with the
 * token, the nonce, the consent block, the device name, an optional device to replace, a fixed
 * client version and platform, and the hardware fields. It then POSTs this body to
 * /api/v3/account/google without an auth token and passes the reply to ApiClient.parseAccount.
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

public final class GoogleAccountRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Application $application;
    public final String $idToken;
    public final String $nonce;
    public final String $replaceDeviceId;

    public GoogleAccountRequest(Application application, String idToken, String nonce, String replaceDeviceId, Continuation continuation) {
        super(2, continuation);
        this.$application = application;
        this.$idToken = idToken;
        this.$nonce = nonce;
        this.$replaceDeviceId = replaceDeviceId;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GoogleAccountRequest(this.$application, this.$idToken, this.$nonce, this.$replaceDeviceId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((GoogleAccountRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            Application application = this.$application;
            // Device info is read up front; its fields fill the hardware entries at the end of the
            // body.
            DeviceInfo deviceInfo = AccountStore.getDeviceInfo(application);
            JSONObject put = new JSONObject().put("idToken", this.$idToken).put("nonce", this.$nonce).put("consent", ApiClient.buildConsentJson()).put("installationSecret", AccountStore.getOrCreateInstallationSecret(application)).put("deviceName", ApiClient.deviceName());
            Object replaceDeviceId = this.$replaceDeviceId;
            // org.json's put with a null value removes the key, so JSONObject.NULL is substituted
            // to send an explicit null replaceDeviceId.
            if (replaceDeviceId == null) {
                replaceDeviceId = JSONObject.NULL;
            }
            JSONObject put2 = put.put("replaceDeviceId", replaceDeviceId).put("clientVersion", "31.0.13").put("platform", "android");
            String fingerprint = deviceInfo.fingerprint;
            // A blank fingerprint is sent as JSON null rather than as an empty string; the final
            // null argument means no token is attached.
            return ApiClient.parseAccount(ApiClient.requestObject("/api/v3/account/google", "POST", put2.put("hardwareFingerprint", StringsKt.isBlank(fingerprint) ? JSONObject.NULL : fingerprint).put("hardwareBrand", deviceInfo.brand).put("hardwareModel", deviceInfo.model).put("hardwareOsVersion", deviceInfo.osVersion), null));
        } catch (Throwable th) {
            // Checked exceptions from the store or from requestObject pass through without
            // wrapping.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
