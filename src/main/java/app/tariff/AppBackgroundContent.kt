package app.tariff

import app.screens.Screens
import app.controlplane.VpnSessionState
import app.vpn.ZpnSessionStateHolder

class AppBackgroundContent(
    val viewModel: AccountViewModel,
    val uiState: M.a0_2<ConsumerUiState>,
    val connectionState: M.a0_2<ZpnSessionStateHolder>,
    val cachedState: M.a0_2<VpnSessionState>
) : (Any?, Any?, Any?) -> Any {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        val composer = p2 as M.o_2
        val changed = (p3 as Number).toInt()
        // The mask is 0x11. The body is skipped only when those bits equal 0x10 and composer.x()
        // is true.
        if ((changed and 0x11) == 0x10 && composer.x()) {
            composer.N()
        } else {
            val session = uiState.value.session
            // Order of checks: with no session the setup screen wins over both the onboarding flag
            // and page. Onboarding then wins over page.
            if (session == null) {
                // Each branch opens a group with its own key and closes it with p(false). A new
                // branch needs a distinct key and a matching close.
                composer.S(-1834683022)
                Screens.setupScreen(uiState.value, viewModel, composer, 0)
                composer.p(false)
            } else if (uiState.value.showBackgroundOnboarding) {
                composer.S(-1834592688)
                Screens.backgroundOnboardingScreen(viewModel, composer, 0)
                composer.p(false)
            } else {
                composer.S(-1834516769)
                when (uiState.value.page) {
                    Page.HOME -> {
                        composer.S(-751912988)
                        Screens.homeScreen(uiState.value, connectionState.value, cachedState.value, viewModel, composer, 0)
                        composer.p(false)
                    }
                    Page.STATUS -> {
                        composer.S(-751910379)
                        Screens.statusScreen(uiState.value, viewModel, composer, 0)
                        composer.p(false)
                    }
                    Page.ACTIVITY -> {
                        composer.S(-751908271)
                        Screens.activityScreen(uiState.value, viewModel, composer, 0)
                        composer.p(false)
                    }
                    Page.DEVICES -> {
                        composer.S(-751906287)
                        Screens.devicesScreen(uiState.value, viewModel, composer, 0)
                        composer.p(false)
                    }
                    Page.MANAGE -> {
                        composer.S(-751904200)
                        Screens.manageScreen(viewModel, composer, 0)
                        composer.p(false)
                    }
                    Page.TICKETS -> {
                        composer.S(-751901966)
                        Screens.ticketsScreen(uiState.value, viewModel, composer, 0)
                        composer.p(false)
                    }
                    Page.PAYMENT -> {
                        composer.S(-751899951)
                        Screens.paymentScreen(uiState.value, viewModel, composer, 0)
                        composer.p(false)
                    }
                    Page.PROFILE -> {
                        composer.S(-751897967)
                        LinkSharingSettings.profileScreen(uiState.value, viewModel, composer, 0)
                        composer.p(false)
                    }
                    else -> {
                        // The group is closed before throwing so that the S/p calls stay balanced.
                        composer.S(-751914197)
                        composer.p(false)
                        throw NoWhenBranchMatchedException()
                    }
                }
                // Closes the group opened by S(-1834516769) around the page switch.
                composer.p(false)
            }
            // The overlay shows while busy, except on HOME with an active connection. For example,
            // with busy on HOME and an active connection there is no overlay, while on STATUS it
            // shows.
            if (uiState.value.busy && (uiState.value.page != Page.HOME || !connectionState.value.isActive())) {
                val background = androidx.compose.foundation.a_2.b(
                    androidx.compose.foundation.layout.c_2.b,
                    f0.p_2.b(0.42f, f0.p_2.b),
                    f0.D_2.a_3
                )
                val boxMeasurePolicy = w.n_2.d(Y.c_2.h, false)
                val keyHash = composer.P
                val localMap = composer.m()
                val modifier = Y.a_2.d(composer, background)
                val nodeFactory = u0.h.b
                // keyHash is read before W(). The node setters must keep this order, and p(true)
                // below closes this node.
                composer.W()
                if (composer.O) {
                    composer.l(nodeFactory)
                } else {
                    composer.g0()
                }
                M.b_2.m(u0.h.e, composer, boxMeasurePolicy)
                M.b_2.m(u0.h.d, composer, localMap)
                val setKeyHash = u0.h.f
                if (composer.O || composer.H() != keyHash) {
                    G.i_2.w(keyHash, composer, keyHash, setKeyHash)
                }
                M.b_2.m(u0.h.c, composer, modifier)
                J.v0_2.a(null, AppTheme.accent, 0.0f, 0L, 0, composer, 0x30, 0x1d)
                composer.p(true)
            }
            return Unit
        }
        return Unit
    }
}
