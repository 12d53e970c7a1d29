/*
 * Sends one presence heartbeat to the control plane and yields a Boolean saying whether the server
 * accepted it. The config must carry server settings that pass validation. The POST then goes to a
 * path chosen by the token's prefix, over the captured Network or, when none was captured, the one
 * pickBestNetwork selects. A non-2xx status or an IOException yields false instead of an
 * exception.
 */
package app.controlplane;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import android.content.Context;
import android.net.Network;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import kotlinx.coroutines.CoroutineScope;

public final class PresenceHeartbeatCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public final VpnConfig config;
    public final Context context;
    public final Network network;

    public PresenceHeartbeatCoroutine(final VpnConfig config, final Network network, final Context context, final Continuation continuation) {
        super(2, continuation);
        this.config = config;
        this.network = network;
        this.context = context;
    }

	@Override
    public final Continuation create(Object value, Continuation continuation)
    {
        Network network = this.network;
        Context context = this.context;
        PresenceHeartbeatCoroutine copy = new PresenceHeartbeatCoroutine(this.config, network, context,
                continuation);
        return copy;
    }


    @Override
    public final Object invoke(Object value, Object continuation)
    {
        PresenceHeartbeatCoroutine coroutine = (PresenceHeartbeatCoroutine) create((CoroutineScope) value,
                (Continuation) continuation);
        // Unlike the other blocks here, invoke passes invokeSuspend's value on, so the caller
        // receives the Boolean.
        return coroutine.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons $COROUTINE_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        CoroutineScope ioScope = ControlPlaneClient.ioScope;
        VpnConfig config = this.config;
        // A config without server settings sends nothing and returns false at once.
        if (!ControlPlaneClient.hasServerConfig(config)) {
            return Boolean.FALSE;
        }
        String rawUrl = config.controlPlaneUrl;
        String token = config.controlPlaneClientToken;
        ControlPlaneSettingsValidation settings = ControlPlaneValidationKt.validateSettings(rawUrl, token);
        if (settings.urlError == null && settings.tokenError == null && settings.isValid()) {
            boolean delivered;
            try {
                // Device tokens report to the device endpoint, all others to the client endpoint.
                String url = settings.normalizedUrl + "/"
                        + (StringsKt.startsWith(token, "vm_device_", false) ? "api/v2/device/presence" : "api/v1/client/presence");
                String authToken = config.controlPlaneClientToken;
                Network network = this.network;
                HttpURLConnection connection = ControlPlaneClient.openControlConnection(url, "POST", authToken, 2000, 2000,
                        network == null ? ControlPlaneClient.pickBestNetwork(this.context) : network);
                try {
                    int responseCode = connection.getResponseCode();
                    // Only 200 to 299 count as success. For example, 204 passes, while 301 or 401
                    // logs a warning and returns false.
                    if (200 > responseCode || responseCode >= 300) {
                        Log.w("CalsaTraBootstrap", "Presence heartbeat rejected with HTTP " + responseCode);
                        return Boolean.FALSE;
                    }
                } finally {
                    // The finally disconnects on every path, including the early false return for
                    // a rejected status.
                    connection.disconnect();
                }
                delivered = true;
            } catch (IOException e) {
                Log.w("CalsaTraBootstrap", "Presence heartbeat failed: " + e.getMessage());
                delivered = false;
            }
            return delivered;
        }
        // Reached when validation found a URL or token error or reported the settings invalid.
        return Boolean.FALSE;
    }
}
