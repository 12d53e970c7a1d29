package app.tariff;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.vpn.ui.VpnUiHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Restart body for FreeTrafficCard. The used and quota longs are captured in order, with used passed first and
 * quota second.
 */
public final class KeyedCallLambda implements Function2 {
    public final long used;
    public final long quota;
    public final String resetsAt;
    public final int changedFlags;

    public KeyedCallLambda(long j, long j2, String str, int changedFlags) {
        this.used = j;
        this.quota = j2;
        this.resetsAt = str;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The low bit is forced on, e.g. flags 2 become 3, so FreeTrafficCard reruns rather than skips.
        VpnUiHelper.FreeTrafficCard(this.used, this.quota, this.resetsAt, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
