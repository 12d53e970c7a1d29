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
 * Restart body for DeleteAccountDialog. It holds the text, the challenge and four callbacks so the same DeleteAccountDialog
 * call can be replayed on recomposition.
 */
public final class FourCallbackLambda implements Function2 {
    public final String title;
    public final PhoneAuthChallenge icon;
    public final Function0 onConfirm;
    public final Function0 onCancel;
    public final Function1 onToggle;
    public final Function1 onOpen;
    public final int changedFlags;

    public FourCallbackLambda(String str, PhoneAuthChallenge phoneAuthChallenge, Function0 function0, Function0 function02, Function1 onToggle, Function1 onOpen, int changedFlags) {
        this.title = str;
        this.icon = phoneAuthChallenge;
        this.onConfirm = function0;
        this.onCancel = function02;
        this.onToggle = onToggle;
        this.onOpen = onOpen;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Arguments keep constructor order, with the two Function0 values before the two Function1
        // values. Swapping a same-typed pair would pass callbacks to the wrong slots unnoticed.
        VpnUiHelper.DeleteAccountDialog(this.title, this.icon, this.onConfirm, this.onCancel, this.onToggle, this.onOpen, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
