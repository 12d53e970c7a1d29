/*
 * A no-argument click callback bound to one AccountViewModel, whose classId selects a single
 * action: navigate to a Page, set the back target, clear the error, or run one of the view model's
 * optional callbacks openBackgroundSettings, openVpnSettings, openPrivacyPolicy or openTerms. The
 * view model is held by reference and read only when the lambda runs, so its fields at click time
 * decide the outcome. Many ids share the same action.
 */
package app.tariff;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.main.MainActivityTask;

public final class NavigateActionLambda implements Function0<Unit> {
    // Selects which action this instance performs.
    public final int classId;
    /**
     * A null view model makes every branch throw NullPointerException when invoked.
     */
    public final AccountViewModel viewModel;

    public NavigateActionLambda(AccountViewModel viewModel, int classId) {
        this.classId = classId;
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        // Holder for whichever optional callback the id reads. Each callback branch assigns it
        // before the null check.
        Function0<Unit> mainActivityTask;
        switch (this.classId) {
            // Ids leading to HOME are 0, 9, 10 and 27. Ids leading to SETTINGS are 1, 4, 5, 7, 8,
            // 12, 13, 15 and 16.
            case 0:
                this.viewModel.navigateTo(Page.HOME);
                return Unit.INSTANCE;
            case 1:
                this.viewModel.navigateTo(Page.SETTINGS);
                return Unit.INSTANCE;
            case 2:
                // Only ids 2 and 21 call setBackTarget, with HOME and SETTINGS. No navigateTo
                // follows in either branch.
                this.viewModel.setBackTarget(Page.HOME);
                return Unit.INSTANCE;
            case 3:
                this.viewModel.navigateTo(Page.SUPPORT);
                return Unit.INSTANCE;
            case 4:
                this.viewModel.navigateTo(Page.SETTINGS);
                return Unit.INSTANCE;
            case 5:
                this.viewModel.navigateTo(Page.SETTINGS);
                return Unit.INSTANCE;
            case 6:
                // The callback field is read at click time, not when this lambda is built. If it
                // is null the click does nothing and still returns Unit. Ids 6 and 19 share
                // openBackgroundSettings, 11 and 20 share openVpnSettings, and 17 and 25 share openPrivacyPolicy.
                mainActivityTask = this.viewModel.openBackgroundSettings;
                if (mainActivityTask != null) {
                    mainActivityTask.invoke();
                }
                return Unit.INSTANCE;
            case 7:
                this.viewModel.navigateTo(Page.SETTINGS);
                return Unit.INSTANCE;
            case 8:
                this.viewModel.navigateTo(Page.SETTINGS);
                return Unit.INSTANCE;
            case 9:
                this.viewModel.navigateTo(Page.HOME);
                return Unit.INSTANCE;
            case 10:
                this.viewModel.navigateTo(Page.HOME);
                return Unit.INSTANCE;
            case 11:
                mainActivityTask = this.viewModel.openVpnSettings;
                if (mainActivityTask != null) {
                    mainActivityTask.invoke();
                }
                return Unit.INSTANCE;
            case 12:
                this.viewModel.navigateTo(Page.SETTINGS);
                return Unit.INSTANCE;
            case 13:
                this.viewModel.navigateTo(Page.SETTINGS);
                return Unit.INSTANCE;
            case 14:
                // Id 14 is the only one that clears the error instead of navigating.
                this.viewModel.clearError();
                return Unit.INSTANCE;
            case 15:
                this.viewModel.navigateTo(Page.SETTINGS);
                return Unit.INSTANCE;
            case 16:
                this.viewModel.navigateTo(Page.SETTINGS);
                return Unit.INSTANCE;
            case 17:
                mainActivityTask = this.viewModel.openPrivacyPolicy;
                if (mainActivityTask != null) {
                    mainActivityTask.invoke();
                }
                return Unit.INSTANCE;
            case 18:
                // openTerms is reached only by id 18.
                mainActivityTask = this.viewModel.openTerms;
                if (mainActivityTask != null) {
                    mainActivityTask.invoke();
                }
                return Unit.INSTANCE;
            case 19:
                mainActivityTask = this.viewModel.openBackgroundSettings;
                if (mainActivityTask != null) {
                    mainActivityTask.invoke();
                }
                return Unit.INSTANCE;
            case 20:
                mainActivityTask = this.viewModel.openVpnSettings;
                if (mainActivityTask != null) {
                    mainActivityTask.invoke();
                }
                return Unit.INSTANCE;
            case 21:
                this.viewModel.setBackTarget(Page.SETTINGS);
                return Unit.INSTANCE;
            case 22:
                // PROFILE, BACKGROUND and SECURITY each have a single id (22, 24 and 26). DEVICES
                // has 23 and every id without a case.
                this.viewModel.navigateTo(Page.PROFILE);
                return Unit.INSTANCE;
            case 23:
                this.viewModel.navigateTo(Page.DEVICES);
                return Unit.INSTANCE;
            case 24:
                this.viewModel.navigateTo(Page.BACKGROUND);
                return Unit.INSTANCE;
            case 25:
                mainActivityTask = this.viewModel.openPrivacyPolicy;
                if (mainActivityTask != null) {
                    mainActivityTask.invoke();
                }
                return Unit.INSTANCE;
            case 26:
                this.viewModel.navigateTo(Page.SECURITY);
                return Unit.INSTANCE;
            case 27:
                this.viewModel.navigateTo(Page.HOME);
                return Unit.INSTANCE;
            // Ids above 27, and negative ids, navigate to DEVICES rather than failing.
            default:
                this.viewModel.navigateTo(Page.DEVICES);
                return Unit.INSTANCE;
        }
    }
}
