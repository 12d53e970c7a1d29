package app.tariff

/** Stage of an SBP payment, in the order the payment screen's ordinals use. */
enum class LoadState {
    IDLE,
    CREATING,
    WAITING,
    COMPLETED,
    FAILED,
    STALLED,
}
