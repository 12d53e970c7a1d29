package app.auth;

import api.ClientKey;

import client.ClientBuilder;

import common.ApiDescriptor;

public abstract class SignInApi {

    public static final ApiDescriptor API;

    static {
        ClientKey clientKey = new ClientKey();
        ClientBuilder clientBuilder = new ClientBuilder(6);
        // The descriptor is built once, when the class is first loaded.
        API = new ApiDescriptor("Auth.GOOGLE_SIGN_IN_API", clientBuilder, clientKey);
    }
}
