package main

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import app.controlplane.VpnStateFlows
import app.tariff.AppBackgroundContent
import app.tariff.AppTheme
import app.tariff.PeriodicRefreshLoop
import ru.calsatra.network.MainActivity

/**
 * Material's dark scheme from AppTheme's palette: fields, buttons and dialogs take their colours
 * from it, so typed text, labels, disabled buttons and dialogs read on the dark backdrop.
 */
private val appColorScheme = darkColorScheme(
    primary = AppTheme.secondaryColor,
    onPrimary = AppTheme.backgroundColor,
    secondary = AppTheme.lavenderColor,
    onSecondary = AppTheme.backgroundColor,
    tertiary = AppTheme.violetColor,
    background = AppTheme.backgroundColor,
    onBackground = AppTheme.primaryColor,
    surface = AppTheme.surfaceColor,
    onSurface = AppTheme.primaryColor,
    surfaceVariant = AppTheme.activeColor,
    onSurfaceVariant = AppTheme.mutedColor,
    surfaceContainerLowest = AppTheme.backgroundColor,
    surfaceContainerLow = AppTheme.backgroundShadeColor,
    surfaceContainer = AppTheme.surfaceColor,
    surfaceContainerHigh = AppTheme.surfaceColor,
    surfaceContainerHighest = AppTheme.activeColor,
    outline = AppTheme.mutedColor,
    outlineVariant = AppTheme.borderColor,
    error = AppTheme.errorColor,
    onError = AppTheme.backgroundColor,
)

/**
 * The activity's root: collects the view model's state and the tunnel's state and stats, and draws
 * the current screen over the themed backdrop. It also runs the 30-second subscription sync.
 */
@Composable
fun MainContent(activity: MainActivity) {
    val viewModel = activity.viewModel
    val uiState = viewModel.state.collectAsState()
    val connectionState = VpnStateFlows.connectionStateFlow.collectAsState()
    val stats = VpnStateFlows.statsFlow.collectAsState()
    LaunchedEffect(viewModel) { PeriodicRefreshLoop(viewModel)(this) }
    MaterialTheme(colorScheme = appColorScheme) {
        AppTheme.ThemedBox {
            AppBackgroundContent(viewModel, uiState, connectionState, stats)()
        }
    }
}
