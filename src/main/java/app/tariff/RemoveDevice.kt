/*
 * Runs the device removal in the view model's coroutine scope and writes the outcome into its
 * state flow, clearing busy on success and on failure.
 */
package app.tariff

import account.api.AccountDevice
import account.api.AccountSession
import account.api.CalsaTraApi
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Revokes the device's access, then reloads the device list.
internal fun removeDevice(session: AccountSession, device: AccountDevice, viewModel: AccountViewModel) {
    val state = viewModel.state
    val token = session.deviceToken
    viewModel.viewModelScope.launch {
        try {
            CalsaTraApi.removeDevice(device.id, token)
            // Runs only after the removal returns; if either call throws, only busy and error
            // change and the old device list stays.
            val devices = CalsaTraApi.listDevices(token)
            state.update { it.copy(busy = false, devices = devices) }
        } catch (error: Exception) {
            state.update { it.copy(busy = false, error = AccountViewModel.errorMessage(error)) }
        }
    }
}
