package app.tariff;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.vpn.ui.VpnUiHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Restart body for FreeTrafficCard. Both long bounds are captured in order, with start passed first and
 * end second.
 */
public final class KeyedCallLambda implements Function2 {
    public final long startTime;
    public final long endTime;
    public final String label;
    public final int changedFlags;

    public KeyedCallLambda(long j, long j2, String str, int changedFlags) {
        this.startTime = j;
        this.endTime = j2;
        this.label = str;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The low bit is forced on, e.g. flags 2 become 3, so FreeTrafficCard reruns rather than skips.
        VpnUiHelper.FreeTrafficCard(this.startTime, this.endTime, this.label, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
