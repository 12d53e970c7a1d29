package app.tariff;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.controlplane.VpnSessionState;
import app.vpn.ui.VpnUiHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Restart body for a composable that takes a single value. The type of payload depends on classId.
 */
public final class PayloadLambda implements Function2 {
    // Selects which composable this instance calls.
    public final int classId;
    public final Object payload;
    public final int changedFlags;

    /**
     * Id 0 needs a VpnSessionState payload, and any other id needs a String for SelectedLabel. The
     * flags come before the id in this constructor.
     */
    public PayloadLambda(int changedFlags, int classId, Object payload) {
        this.classId = classId;
        this.payload = payload;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.classId) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                VpnUiHelper.SessionInfoCard((VpnSessionState) this.payload, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                TariffComponentsKt.SelectedLabel((String) this.payload, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
