/*
 * Builds one shared ApiDescriptor at class load, naming it Auth.GOOGLE_SIGN_IN_API and pairing a
 * new ClientBuilder(6) with a fresh client key.
 */
package app.auth;

import client.ClientBuilder;

import com.google.android.gms.common.api.Api;

import common.ApiDescriptor;

public abstract class SignInApi {

    public static final ApiDescriptor API;

    static {
        Api.ClientKey<Api.Client> clientKey = new Api.ClientKey<>();
        ClientBuilder clientBuilder = new ClientBuilder(6);
        API = new ApiDescriptor("Auth.GOOGLE_SIGN_IN_API", clientBuilder, clientKey);
    }
}
