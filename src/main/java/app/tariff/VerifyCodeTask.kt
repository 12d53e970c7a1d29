package app.tariff

/**
 * Forwards phone and code straight to requestPaymentUrl and does nothing else.
 */
suspend fun closeCallOverlay(viewModel: AccountViewModel, phone: String, code: String) {
    viewModel.requestPaymentUrl(phone, code)
}
