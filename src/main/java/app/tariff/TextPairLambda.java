package app.tariff;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.vpn.ui.VpnUiHelper;
import components.StatItemKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Restart body for composables that take two strings.
 */
public final class TextPairLambda implements Function2 {
    // Selects which composable this instance calls.
    public final int classId;
    public final String subtitle;
    public final String text;
    public final int changedFlags;

    /**
     * The first string becomes subtitle and is passed first to both infoRow (id 0) and
     * StatItem (any other id). Both are Strings, so argument order alone keeps them apart.
     */
    public TextPairLambda(int changedFlags, int classId, String str, String str2) {
        this.classId = classId;
        this.subtitle = str;
        this.text = str2;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.classId) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                VpnUiHelper.infoRow(this.subtitle, this.text, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                StatItemKt.StatItem(this.subtitle, this.text, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
