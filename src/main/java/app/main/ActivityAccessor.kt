package app.main

import ru.calsatra.network.MainActivity

internal class ActivityAccessor(private val activity: MainActivity, private val kind: Int) : () -> Any? {
    /**
     * Kinds 0 and 1 are explicit; every other kind falls through to the creation extras.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
