package app.tariff;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.vpn.ui.VpnUiHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Restart body for CurrentTariffCard. The boolean and callback are final and captured at creation, so a
 * new value needs a new instance.
 */
public final class ToggleClickLambda implements Function2 {
    public final boolean premium;
    public final Function0 onClick;
    public final int changedFlags;

    public ToggleClickLambda(boolean z, Function0 function0, int changedFlags) {
        this.premium = z;
        this.onClick = function0;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        VpnUiHelper.CurrentTariffCard(this.premium, this.onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
