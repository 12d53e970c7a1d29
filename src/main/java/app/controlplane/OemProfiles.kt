/*
 * Builds one fixed profile per device family, each pairing Russian instruction text with a list of
 * settings-screen targets, and maps a manufacturer string to one of them. Every profile is an
 * eagerly built property of this object, so forManufacturer hands out shared instances. Any
 * unmatched string falls back to the profile that has no targets.
 */
package app.controlplane

object OemProfiles {
    /**
     * Only this profile's first entry uses an action with an int extra instead of a class name.
     * Its other two entries name the same activity class under two different packages.
     */
    val samsung = OemProfile(
        family = OemFamily.SAMSUNG,
        instruction = "Добавьте CalsaTra в список никогда не спящих приложений",
        components = listOf(
            SettingsComponent(
                packageName = "com.samsung.android.lool",
                action = "com.samsung.android.sm.ACTION_OPEN_CHECKABLE_LISTACTIVITY",
                intExtras = mapOf("activity_type" to 2),
            ),
            SettingsComponent(
                packageName = "com.samsung.android.lool",
                className = "com.samsung.android.sm.ui.battery.BatteryActivity",
            ),
            SettingsComponent(
                packageName = "com.samsung.android.sm",
                className = "com.samsung.android.sm.ui.battery.BatteryActivity",
            ),
        ),
    )

    /**
     * Four manufacturer strings share this profile. Its four entries each come from a different
     * package and each name one activity class.
     */
    val oneplus = OemProfile(
        family = OemFamily.ONEPLUS,
        instruction = "Разрешите фоновую работу и автоматический запуск CalsaTra",
        components = listOf(
            SettingsComponent("com.oplus.battery", className = "com.oplus.powermanager.fuelgaue.PowerUsageModelActivity"),
            SettingsComponent("com.oneplus.security", className = "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"),
            SettingsComponent("com.oplus.safecenter", className = "com.oplus.safecenter.permission.startup.StartupAppListActivity"),
            SettingsComponent("com.coloros.safecenter", className = "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
        ),
    )

    /**
     * Both "vivo" and "iqoo" resolve here. Each of its three entries comes from a different
     * package.
     */
    val vivo = OemProfile(
        family = OemFamily.VIVO,
        instruction = "Разрешите автозапуск и высокий фоновый расход энергии CalsaTra",
        components = listOf(
            SettingsComponent("com.vivo.permissionmanager", className = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            SettingsComponent("com.iqoo.secure", className = "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            SettingsComponent("com.vivo.abe", className = "com.vivo.abe.ui.ExcessivePowerManagerActivity"),
        ),
    )

    /**
     * Three manufacturer strings map here, and its two targets come from separate packages.
     */
    val xiaomi = OemProfile(
        family = OemFamily.XIAOMI,
        instruction = "Разрешите автозапуск CalsaTra и выберите режим батареи «Без ограничений»",
        components = listOf(
            SettingsComponent("com.miui.securitycenter", className = "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            SettingsComponent("com.miui.powerkeeper", className = "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"),
        ),
    )

    /**
     * Both targets share one package and differ only by activity class.
     */
    val huawei = OemProfile(
        family = OemFamily.HUAWEI,
        instruction = "Разрешите CalsaTra ручное управление запуском и работу в фоне",
        components = listOf(
            SettingsComponent("com.huawei.systemmanager", className = "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            SettingsComponent("com.huawei.systemmanager", className = "com.huawei.systemmanager.optimize.process.ProtectActivity"),
        ),
    )

    /**
     * Holds a single target, given by class name with no action.
     */
    val asus = OemProfile(
        family = OemFamily.ASUS,
        instruction = "Разрешите автозапуск и неограниченную фоновую работу CalsaTra",
        components = listOf(
            SettingsComponent("com.asus.mobilemanager", className = "com.asus.mobilemanager.entry.FunctionActivity"),
        ),
    )

    val meizu = OemProfile(
        family = OemFamily.MEIZU,
        instruction = "Разрешите CalsaTra автозапуск и работу в фоне",
        components = listOf(
            SettingsComponent("com.meizu.safe", className = "com.meizu.safe.permission.SmartBGActivity"),
        ),
    )

    /**
     * Every unmatched string resolves here, including an empty or blank one. Its empty components
     * list supplies no settings target, only the instruction text.
     */
    val standard = OemProfile(
        family = OemFamily.STANDARD,
        instruction = "Разрешите CalsaTra работать без ограничений батареи",
        components = emptyList(),
    )

    /**
     * The input is trimmed and lowercased before matching. Kotlin's lowercase() is
     * locale-invariant, so the result doesn't depend on the device language. For example, " Redmi
     * " becomes "redmi" and returns xiaomi. Matching is exact, so "samsung electronics" returns
     * standard.
     */
    fun forManufacturer(value: String): OemProfile = when (value.trim().lowercase()) {
        "samsung" -> samsung
        "oneplus", "oppo", "realme", "oplus" -> oneplus
        "vivo", "iqoo" -> vivo
        "xiaomi", "redmi", "poco" -> xiaomi
        "huawei", "honor" -> huawei
        "asus" -> asus
        "meizu" -> meizu
        else -> standard
    }
}
