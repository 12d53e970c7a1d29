package app.tariff;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Restart body for SessionInfoContent. iconRes and textRes are both plain ints and title and subtitle are
 * both Strings, so constructor order alone decides where each lands.
 */
public final class IconRowLambda implements Function2 {
    public final boolean enabled;
    public final String title;
    public final int iconRes;
    public final int textRes;
    public final String subtitle;
    public final Modifier state;
    public final int changedFlags;

    public IconRowLambda(boolean z, String str, int i, int i2, String str2, Modifier state, int changedFlags) {
        this.enabled = z;
        this.title = str;
        this.iconRes = i;
        this.textRes = i2;
        this.subtitle = str2;
        this.state = state;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        SessionInfoContentKt.SessionInfoContent(this.enabled, this.title, this.iconRes, this.textRes, this.subtitle, this.state, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
