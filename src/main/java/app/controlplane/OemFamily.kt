package app.controlplane

/** The device vendor family an [OemProfile] belongs to. */
enum class OemFamily {
    SAMSUNG,
    ONEPLUS,
    VIVO,
    XIAOMI,
    HUAWEI,
    ASUS,
    MEIZU,
    STANDARD,
}
