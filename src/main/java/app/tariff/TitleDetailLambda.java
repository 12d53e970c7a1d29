package app.tariff;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.vpn.ui.VpnUiHelper;

/**
 * Restart body for DetailCard. All four texts are Strings, so only the constructor order title,
 * subtitle, value, detail keeps each in its slot.
 */
public final class TitleDetailLambda implements Function2 {
    public final String title;
    public final String subtitle;
    public final String value;
    public final String detail;
    public final Function0 onClick;
    public final int changedFlags;

    public TitleDetailLambda(String str, String str2, String str3, String str4, Function0 function0, int changedFlags) {
        this.title = str;
        this.subtitle = str2;
        this.value = str3;
        this.detail = str4;
        this.onClick = function0;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        VpnUiHelper.DetailCard(this.title, this.subtitle, this.value, this.detail, this.onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
