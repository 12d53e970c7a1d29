/*
 * Calls one of three composables that take a String and a click callback again, chosen by classId,
 * when Compose invokes it with a Composer and an Integer. The text and callback are fixed at
 * construction and passed in the same order to every target. The captured flags get their low bit
 * set before updateChangedFlags.
 */
package app.tariff;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.vpn.ui.VpnUiHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TextClickLambda implements Function2 {
    // Selects which composable this instance calls.
    public final int classId;
    public final String text;
    public final Function0 onClick;
    public final int changedFlags;

    /**
     * The id comes last, after the flags. Both are ints, so swapping them still compiles but
     * selects another composable: with flags 3 and id 0 swapped, classId becomes 3 and ErrorBanner
     * is called instead of ActionButton.
     */
    public TextClickLambda(String str, Function0 function0, int changedFlags, int classId) {
        this.classId = classId;
        this.text = str;
        this.onClick = function0;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Ids 2 and 3 both call ErrorBanner, 0 is ActionButton and 1 is topBar. Any id above 3 calls ActionButton
        // too.
        switch (this.classId) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                TariffComponentsKt.ActionButton(this.text, this.onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                VpnUiHelper.topBar(this.text, this.onClick, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            // Ids 2 and 3 make identical calls.
            case 2:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                VpnUiHelper.ErrorBanner(this.text, this.onClick, composer3, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 3:
                Composer composer4 = (Composer) obj;
                ((Integer) obj2).intValue();
                VpnUiHelper.ErrorBanner(this.text, this.onClick, composer4, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            // Negative ids land here as well and render ActionButton, the same as id 0.
            default:
                Composer composer5 = (Composer) obj;
                ((Integer) obj2).intValue();
                TariffComponentsKt.ActionButton(this.text, this.onClick, composer5, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
