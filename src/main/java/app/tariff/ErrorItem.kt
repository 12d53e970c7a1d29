/*
 * Shows the view model's error in a banner whose dismiss action calls clearError, then adds an 8
 * dp spacer.
 */
package app.tariff

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.vpn.ui.VpnUiHelper

/**
 * Error card whose dismiss action clears the error, followed by a spacer.
 */
@Composable
fun LazyItemScope.ErrorItem(
    errorMessage: String?,
    viewModel: AccountViewModel,
) {
    // Keyed on the view model, so the same callback survives recomposition.
    val onDismiss = remember(viewModel) { viewModel::clearError }
    VpnUiHelper.ErrorBanner(message = errorMessage, onDismiss = onDismiss)
    Spacer(modifier = Modifier.height(8.dp))
}
