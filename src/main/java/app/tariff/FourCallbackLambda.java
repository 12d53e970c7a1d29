package app.tariff;

import account.api.PhoneAuthChallenge;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.vpn.ui.VpnUiHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Restart body for DeleteAccountDialog. It holds the sign-in method, the challenge and four callbacks so the same DeleteAccountDialog
 * call can be replayed on recomposition.
 */
public final class FourCallbackLambda implements Function2 {
    public final String method;
    public final PhoneAuthChallenge challenge;
    public final Function0 onDismiss;
    public final Function0 onGoogleConfirm;
    public final Function1 onRequestCall;
    public final Function1 onConfirmCode;
    public final int changedFlags;

    public FourCallbackLambda(String str, PhoneAuthChallenge phoneAuthChallenge, Function0 function0, Function0 function02, Function1 onRequestCall, Function1 onConfirmCode, int changedFlags) {
        this.method = str;
        this.challenge = phoneAuthChallenge;
        this.onDismiss = function0;
        this.onGoogleConfirm = function02;
        this.onRequestCall = onRequestCall;
        this.onConfirmCode = onConfirmCode;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Arguments keep constructor order, with the two Function0 values before the two Function1
        // values. Swapping a same-typed pair would pass callbacks to the wrong slots unnoticed.
        VpnUiHelper.DeleteAccountDialog(this.method, this.challenge, this.onDismiss, this.onGoogleConfirm, this.onRequestCall, this.onConfirmCode, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
