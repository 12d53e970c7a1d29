package main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import app.controlplane.VpnStateFlows
import app.tariff.AppBackgroundContent
import app.tariff.AppTheme
import ru.calsatra.network.MainActivity

/**
 * The activity's root: collects the view model's state and the tunnel's state and stats, and draws
 * the current screen over the themed backdrop.
 */
@Composable
fun MainContent(activity: MainActivity) {
    val viewModel = activity.viewModel
    val uiState = viewModel.state.collectAsState()
    val connectionState = VpnStateFlows.connectionStateFlow.collectAsState()
    val stats = VpnStateFlows.statsFlow.collectAsState()
    AppTheme.ThemedBox {
        AppBackgroundContent(viewModel, uiState, connectionState, stats)()
    }
}
