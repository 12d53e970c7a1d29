package app.tariff

/** The eight pages of the signed-in app (AppBackgroundContent draws one per value). */
enum class Page {
    HOME,
    SETTINGS,
    SECURITY,
    DEVICES,
    BACKGROUND,
    SUPPORT,
    TARIFFS,
    PROFILE;

    // The names AppBackgroundContent's page switch uses for the same pages.
    companion object { val STATUS = SETTINGS; val ACTIVITY = SECURITY; val MANAGE = BACKGROUND; val TICKETS = SUPPORT; val PAYMENT = TARIFFS }
}
