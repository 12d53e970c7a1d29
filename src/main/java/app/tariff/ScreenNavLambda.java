/*
 * When Compose invokes an instance with a Composer and an Integer, the switch on classId picks one
 * of tariffsScreen, settingsScreen, devicesScreen, setupScreen, securityScreen, supportScreen or
 * profileScreen. Every branch passes the same captured state and view model, plus the Composer,
 * and the captured flags with the low bit set before updateChangedFlags. Nothing is computed
 * beyond that, so the instance only replays a call.
 */
package app.tariff;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.screens.Screens;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Restart body for the composables that take both the UI state and the account view model.
 * classId fixes which one is called again on recomposition.
 */
public final class ScreenNavLambda implements Function2 {
    // Selects which composable this instance calls.
    public final int classId;
    /**
     * The field is final, so every replay passes the same ConsumerUiState object given at
     * construction. A different state needs a new instance.
     */
    public final ConsumerUiState state;
    public final AccountViewModel viewModel;
    /**
     * Each branch ORs 1 into these flags, so 0 becomes 1 and 4 becomes 5, before
     * updateChangedFlags.
     */
    public final int changedFlags;

    /**
     * The UI state comes first here, and the id comes last, after the flags.
     */
    public ScreenNavLambda(ConsumerUiState state, AccountViewModel accountViewModel, int changedFlags, int classId) {
        // The id is not checked here. Any int is accepted, and ids without a case fall to the
        // default branch.
        this.classId = classId;
        this.state = state;
        this.viewModel = accountViewModel;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Several ids share a target. Ids 0, 1 and 7 all call tariffsScreen, and 8 and every id
        // above 8 call profileScreen.
        switch (this.classId) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // Ids 0, 1 and 7 make identical calls and differ only in the local that holds the
                // Composer.
                Screens.tariffsScreen(this.state, this.viewModel, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                Screens.tariffsScreen(this.state, this.viewModel, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            // Ids 2 to 6 each map to a distinct screen: settings, devices, setup, security and
            // support.
            case 2:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                Screens.settingsScreen(this.state, this.viewModel, composer3, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 3:
                Composer composer4 = (Composer) obj;
                ((Integer) obj2).intValue();
                Screens.devicesScreen(this.state, this.viewModel, composer4, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 4:
                Composer composer5 = (Composer) obj;
                ((Integer) obj2).intValue();
                Screens.setupScreen(this.state, this.viewModel, composer5, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 5:
                Composer composer6 = (Composer) obj;
                ((Integer) obj2).intValue();
                Screens.securityScreen(this.state, this.viewModel, composer6, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 6:
                Composer composer7 = (Composer) obj;
                ((Integer) obj2).intValue();
                Screens.supportScreen(this.state, this.viewModel, composer7, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 7:
                Composer composer8 = (Composer) obj;
                ((Integer) obj2).intValue();
                Screens.tariffsScreen(this.state, this.viewModel, composer8, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 8:
                Composer composer9 = (Composer) obj;
                ((Integer) obj2).intValue();
                Screens.profileScreen(this.state, this.viewModel, composer9, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            // Negative ids also land here and call profileScreen like id 8.
            default:
                Composer composer10 = (Composer) obj;
                ((Integer) obj2).intValue();
                Screens.profileScreen(this.state, this.viewModel, composer10, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
