package app.tariff

import account.api.TariffPlan

/** A purchasable plan together with its display strings. */
data class TariffOffer(
    val plan: TariffPlan,
    val title: String,
    val price: String,
    val monthly: String,
    val devices: String,
    val badge: OfferBadge?,
    val badgeLabel: String?,
    /** Full price, or null. */
    val oldPrice: String?
)
