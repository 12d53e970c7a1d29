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
    PROFILE
}
