/*
 * Replays one of four composables, each taking three captured values and a Composer, when Compose
 * invokes it with a Composer and an Integer, and classId chooses the target. Both constructors
 * fill the same three untyped slots. invoke casts each slot to the parameter type of the chosen
 * target, so a slot holding the wrong type throws ClassCastException only at invoke time.
 */
package app.tariff;

import account.api.SupportTicket;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import app.vpn.ui.VpnUiHelper;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ListSectionLambda implements Function2 {
    // Selects which composable this instance calls.
    public final int classId;
    public final Object text;
    public final Object extra;
    public final Object action;
    public final int changedFlags;

    /**
     * Stores its arguments as text, extra and action, in that order. Id 0 needs a List, a
     * Function1 and a Function0. Id 2 needs a SupportTicket, a String and an AccountViewModel. Ids
     * other than 0, 1 and 2 need two Strings and a Function0.
     */
    public ListSectionLambda(Object obj, Object obj2, Object obj3, int changedFlags, int classId) {
        this.classId = classId;
        this.text = obj;
        this.extra = obj2;
        this.action = obj3;
        this.changedFlags = changedFlags;
    }

    /**
     * Always builds id 1, for TitledPage. The callback goes into action and the content into
     * extra, the reverse of the positional constructor's second and third arguments.
     */
    public ListSectionLambda(String str, Function0 function0, ComposableLambda content, int changedFlags) {
        this.classId = 1;
        this.text = str;
        this.action = function0;
        this.extra = content;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        Integer num = (Integer) obj2;
        // Id 0 is DeviceLimitDialog, 1 is TitledPage and 2 is OpenTicketScreen. Any id above 2 calls
        // navigationRow.
        switch (this.classId) {
            case 0:
                num.intValue();
                VpnUiHelper.DeviceLimitDialog((List) this.text, (Function1) this.extra, (Function0) this.action, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 1:
                num.intValue();
                // extra must hold a ComposableLambda, even when the positional constructor builds
                // id 1. It is then passed as TitledPage's Function2 content.
                ComposableLambda content = (ComposableLambda) this.extra;
                VpnUiHelper.TitledPage((String) this.text, (Function0) this.action, (Function2) content, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 2:
                num.intValue();
                VpnUiHelper.OpenTicketScreen((SupportTicket) this.text, (String) this.extra, (AccountViewModel) this.action, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            // Negative ids reach navigationRow as well.
            default:
                num.intValue();
                VpnUiHelper.navigationRow((String) this.text, (String) this.extra, (Function0) this.action, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
