/*
 * A Compose restart callback that, when called with a Composer and an Integer, calls again a
 * composable that takes only a Composer and flags, chosen by classId.
 */
package app.tariff;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.vpn.ui.VpnUiHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ChangedFlagLambda implements Function2 {
    // Selects which composable this instance calls.
    public final int classId;
    /**
     * Flags captured from the first composition. invoke ORs in 1, so 0 becomes 1 and 6 becomes 7,
     * before handing them to updateChangedFlags.
     */
    public final int changedFlags;

    public ChangedFlagLambda(int changedFlags, int classId) {
        this.classId = classId;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.classId) {
            case 0:
                ((Integer) obj2).intValue();
                // Id 0 is EmptySupportLabel and any other id is LoadingPlaceholder.
                VpnUiHelper.EmptySupportLabel((Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            default:
                ((Integer) obj2).intValue();
                TariffComponentsKt.LoadingPlaceholder((Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
