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
    STANDARD;

    // The prompt token is the family's name and a suffix: SAMSUNG + ":onboarding-v2".
    operator fun plus(suffix: String) = name + suffix
}
