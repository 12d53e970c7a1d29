package app.tariff

/**
 * Forwards the device token and payment id straight to pollPaymentStatus and does nothing else.
 */
suspend fun pollPayment(viewModel: AccountViewModel, deviceToken: String, paymentId: String) {
    viewModel.pollPaymentStatus(paymentId, deviceToken)
}
