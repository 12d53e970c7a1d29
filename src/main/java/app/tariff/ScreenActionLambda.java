/*
 * Calls one of two background screens again with the captured AccountViewModel when Compose
 * invokes it with a Composer and an Integer. The low bit of the captured flags is set before
 * updateChangedFlags, and classId picks the screen.
 */
package app.tariff;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.screens.Screens;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ScreenActionLambda implements Function2 {
    // Selects which composable this instance calls.
    public final int classId;
    public final AccountViewModel viewModel;
    /**
     * Flags from the original call. ORing in 1 turns 2 into 3 before updateChangedFlags.
     */
    public final int changedFlags;

    /**
     * Flags come before the id here. Both are ints, so swapping them still compiles but can pick
     * the other screen.
     */
    public ScreenActionLambda(AccountViewModel viewModel, int changedFlags, int classId) {
        this.classId = classId;
        this.viewModel = viewModel;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Ids 0 and 1 pick backgroundOnboardingScreen and backgroundScreen. Any other id, not just 2, calls
        // backgroundScreen too.
        switch (this.classId) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                Screens.backgroundOnboardingScreen(this.viewModel, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                Screens.backgroundScreen(this.viewModel, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            // Negative ids also come here and call backgroundScreen.
            default:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                Screens.backgroundScreen(this.viewModel, composer3, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
