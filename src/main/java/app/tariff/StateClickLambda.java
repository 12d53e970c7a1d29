package app.tariff;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import app.vpn.ui.VpnUiHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Restart body for SupportButton. The first int is passed as SupportButton's first argument and is separate
 * from changedFlags, which only serves the restart.
 */
public final class StateClickLambda implements Function2 {
    public final int unread;
    public final Function0 onClick;
    public final Modifier modifier;
    public final int changedFlags;

    public StateClickLambda(int i, Function0 function0, Modifier modifier, int changedFlags) {
        this.unread = i;
        this.onClick = function0;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The low bit is set on the captured flags, e.g. 0 becomes 1, so SupportButton does not skip.
        VpnUiHelper.SupportButton(this.unread, this.onClick, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
