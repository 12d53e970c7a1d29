// Stand-in for one R8 name that app/auth uses for two play-services classes: Api (name, client builder,
// the real client key; SignInApi.java) and the R8-merged options builder (kind 13; SignInOptions.java), whose flag
// and text fields SignInOptions reads.
package common;

import com.google.android.gms.common.api.Api;

import client.ClientBuilder;

public final class ApiDescriptor {
    public final String name;
    public final ClientBuilder clientBuilder;
    public final Api.ClientKey<?> clientKey;
    public final int kind;
    public Object flag;
    public Object text;

    public ApiDescriptor(String name, ClientBuilder clientBuilder, Api.ClientKey<?> clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
        this.kind = 0;
    }

    public ApiDescriptor(int kind, boolean unused) {
        this.name = null;
        this.clientBuilder = null;
        this.clientKey = null;
        this.kind = kind;
    }
}
