package app.tariff;

import account.api.AccountDevice;
import account.api.AccountSession;
import account.api.SupportTicket;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.vpn.ui.VpnUiHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Restart body for composables that take a model plus a second value, chosen by classId.
 */
public final class ModelActionLambda implements Function2 {
    // Selects which composable this instance calls.
    public final int classId;
    public final Object model;
    public final Object onAction;
    public final int changedFlags;

    /**
     * Slot types per id: 0 needs AccountDevice and Function0, and 1 needs SupportTicket and
     * Function0. Any other id needs AccountSession, with a ConsumerUiState in onAction that is then
     * not a callback. Wrong types throw only on invoke.
     */
    public ModelActionLambda(int changedFlags, int classId, Object obj, Object obj2) {
        this.classId = classId;
        this.model = obj;
        this.onAction = obj2;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.classId) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                VpnUiHelper.deviceCard((AccountDevice) this.model, (Function0) this.onAction, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                VpnUiHelper.TicketRow((SupportTicket) this.model, (Function0) this.onAction, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            default:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                TariffComponentsKt.PlanSelector((AccountSession) this.model, (ConsumerUiState) this.onAction, composer3, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
