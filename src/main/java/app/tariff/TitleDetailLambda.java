/*
 * Calls DetailCard again with four captured texts, a click callback and the flags when Compose
 * invokes it with a Composer and an Integer.
 */
package app.tariff;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.vpn.ui.VpnUiHelper;

/**
 * Restart body for DetailCard. All four texts are Strings, so only the constructor order badge,
 * title, subtitle, actionLabel keeps each in its slot.
 */
public final class TitleDetailLambda implements Function2 {
    public final String badge;
    public final String title;
    public final String subtitle;
    public final String actionLabel;
    /**
     * Final like the texts, so changing the callback needs a new instance.
     */
    public final Function0 onClick;
    /**
     * The low bit is ORed in at invoke, e.g. 6 becomes 7, before updateChangedFlags.
     */
    public final int changedFlags;

    public TitleDetailLambda(String str, String str2, String str3, String str4, Function0 function0, int changedFlags) {
        this.badge = str;
        this.title = str2;
        this.subtitle = str3;
        this.actionLabel = str4;
        this.onClick = function0;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Arguments follow field order, so DetailCard receives badge first and onClick last.
        VpnUiHelper.DetailCard(this.badge, this.title, this.subtitle, this.actionLabel, this.onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
