package app.controlplane;

import android.content.Context;
import android.net.Network;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import kotlinx.coroutines.CoroutineScope;

/**
 * Sends one presence POST. The result is TRUE only for a 2xx response, and FALSE otherwise.
 */
public final class PresenceHeartbeatCoroutine extends B3.i_2 implements J3.e_2 {
	public final VpnConfig config;
    public final Context context;
    public final Network network;

    public PresenceHeartbeatCoroutine(final VpnConfig config, final Network network, final Context context, final z3.d_2 continuation) {
        super(2, continuation);
        this.config = config;
        this.network = network;
        this.context = context;
    }

	@Override
    public final z3.d_2 create(Object value, z3.d_2 continuation)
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
                (z3.d_2) continuation);
        // Unlike the other coroutines here, this returns invokeSuspend's value, so the caller gets
        // the Boolean.
        return coroutine.invokeSuspend(u3.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        A3.a_2 $COROUTINE_SUSPENDED = A3.a_2.COROUTINE_SUSPENDED;
        o2.l_2.n($result);
        CoroutineScope ioScope = ControlPlaneClient.ioScope;
        VpnConfig config = this.config;
        // Without server settings it returns FALSE before any network call.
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
                        + (R3.n_2.w0(token, "vm_device_") ? "api/v2/device/presence" : "api/v1/client/presence");
                String authToken = config.controlPlaneClientToken;
                Network network = this.network;
                // Both timeout arguments are 2000. With no network given, one is picked from the
                // context.
                HttpURLConnection connection = ControlPlaneClient.openControlConnection(url, "POST", authToken, 2000, 2000,
                        network == null ? ControlPlaneClient.pickBestNetwork(this.context) : network);
                try {
                    int responseCode = connection.getResponseCode();
                    // Any status outside 200..299 counts as rejected: 204 passes, 301 fails.
                    if (200 > responseCode || responseCode >= 300) {
                        Log.w("CalsaTraBootstrap", "Presence heartbeat rejected with HTTP " + responseCode);
                        return Boolean.FALSE;
                    }
                } finally {
                    // The connection is closed on both the rejected and the accepted path.
                    connection.disconnect();
                }
                delivered = true;
            } catch (IOException e) {
                Log.w("CalsaTraBootstrap", "Presence heartbeat failed: " + e.getMessage());
                delivered = false;
            }
            return delivered;
        }
        return Boolean.FALSE;
    }
}
