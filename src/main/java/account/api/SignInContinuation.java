package account.api;

import android.app.Activity;
import androidx.credentials.CredentialManager;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import android.content.pm.PackageManager;

/**
 * Continuation for CredentialHelper.fetchGoogleIdToken; the public fields hold its state between suspensions.
 */
public final class SignInContinuation extends ContinuationImpl {
    public Activity activity;
    public String idToken;
    public String nonce;
    public CredentialManager owner;
    public Object result;
    public int resultLabel;
    public final CredentialHelper credentialHelper;

    public SignInContinuation(CredentialHelper credentialHelper, ContinuationImpl interceptingContinuation) {
        super(interceptingContinuation);
        this.credentialHelper = credentialHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed call for the suspend state machine.
        this.resultLabel |= Integer.MIN_VALUE;
        return this.credentialHelper.fetchGoogleIdToken(null, null, this);
    }
}
