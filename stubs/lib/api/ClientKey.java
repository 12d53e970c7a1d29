// Stand-in for play-services-base's Api.ClientKey as app/auth/SignInApi.java builds it (new ClientKey()):
// it holds a real Api.ClientKey.
package api;

import com.google.android.gms.common.api.Api;

public final class ClientKey {
    public final Api.ClientKey<Api.Client> key = new Api.ClientKey<>();
}
