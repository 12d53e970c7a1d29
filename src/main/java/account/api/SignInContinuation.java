package account.api;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.lifecycle.U_2;

import app.coroutine.InterceptingContinuation;

import auth.AuthException;

import java.io.IOException;

/**
 * Continuation for CredentialHelper.signIn; the public fields hold its state between suspensions.
 */
public final class SignInContinuation extends InterceptingContinuation {
    public Activity activity;
    public String idToken;
    public String nonce;
    public U_2 owner;
    public Object result;
    public int resultLabel;
    public final CredentialHelper credentialHelper;

    public SignInContinuation(CredentialHelper credentialHelper, InterceptingContinuation interceptingContinuation) {
        super(interceptingContinuation);
        this.credentialHelper = credentialHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws AuthException, PackageManager.NameNotFoundException, IOException {
        this.result = obj;
        // The sign bit marks a resumed call for the suspend state machine.
        this.resultLabel |= Integer.MIN_VALUE;
        return this.credentialHelper.signIn(null, null, this);
    }
}
