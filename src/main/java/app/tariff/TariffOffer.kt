package app.tariff

import account.api.TariffPlan

/** A purchasable plan together with its display strings. */
data class TariffOffer(
    val plan: TariffPlan,
    val period: String,
    val price: String,
    val perPeriod: String,
    val devices: String,
    val badge: OfferBadge?,
    val badgeText: String?,
    /** Full price, or null. */
    val fullPrice: String?
)
