// Stand-in for play-services' R8-merged Api.AbstractClientBuilder (one class, kind chooses which API's
// client it builds; app/auth/SignInApi.java passes 6, the Google sign-in API's). It keeps the kind only:
// no job builds a client through it.
package client;

public final class ClientBuilder {
    public final int kind;

    public ClientBuilder(int kind) {
        this.kind = kind;
    }
}
