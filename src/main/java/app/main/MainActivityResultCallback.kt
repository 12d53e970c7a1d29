package app.main

/** AccountViewModel.onPaymentResult: one more of MainActivity's callbacks, the same merged class. */
internal typealias MainActivityResultCallback = MainActivityCallback
