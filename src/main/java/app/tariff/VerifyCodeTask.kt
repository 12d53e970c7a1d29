package app.tariff

/**
 * Forwards the device token and payment id straight to pollPaymentStatus and does nothing else.
 */
suspend fun closeCallOverlay(viewModel: AccountViewModel, phone: String, code: String) {
    viewModel.pollPaymentStatus(code, phone)
}
