/*
 * Holds four untyped argument slots and flags. When Compose calls it with a Composer and an
 * Integer, it casts the slots to the types the chosen composable needs and calls that composable
 * again. classId picks HomeScreen for 0, ReloadablePage for 1 and SupportScreen for every other
 * id. All slots are final and set once in the constructor.
 */
package app.tariff;

import account.api.SupportTicket;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.controlplane.ConnectionState;
import app.controlplane.VpnSessionState;
import app.vpn.ui.VpnUiHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposeEntryLambda implements Function2 {
    // Selects which composable this instance calls.
    public final int classId;
    /**
     * Every branch passes first through fourth in this positional order, and what each slot holds
     * depends on classId.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int changedFlags;

    /**
     * Slot types must match the id. Id 0 takes ConsumerUiState, ConnectionState, VpnSessionState
     * and AccountViewModel. Id 1 takes String, Function0, Function2 and Function0. Any other id
     * takes SupportTicket, String, Function0 and Function0. A mismatch throws ClassCastException
     * only when invoked.
     */
    public ComposeEntryLambda(Object obj, Object obj2, Object obj3, Object obj4, int changedFlags, int classId) {
        this.classId = classId;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Each branch ORs 1 into the flags, e.g. 8 becomes 9, before updateChangedFlags.
        switch (this.classId) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                VpnUiHelper.HomeScreen((ConsumerUiState) this.first, (ConnectionState) this.second, (VpnSessionState) this.third, (AccountViewModel) this.fourth, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                // The second and fourth slots are both Function0 here, so swapping them at
                // construction passes the casts and reaches the wrong ReloadablePage parameter.
                VpnUiHelper.ReloadablePage((String) this.first, (Function0) this.second, (Function2) this.third, (Function0) this.fourth, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            // Negative ids also reach SupportScreen.
            default:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                VpnUiHelper.SupportScreen((SupportTicket) this.first, (String) this.second, (Function0) this.third, (Function0) this.fourth, composer3, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
