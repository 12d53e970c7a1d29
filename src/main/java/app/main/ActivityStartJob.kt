package app.main

import account.api.CredentialHelper
import ru.calsatra.network.MainActivity

internal suspend fun activityStartJob(activity: MainActivity) {
    try {
        // Any Throwable from clearing is swallowed, and startup continues regardless.
        CredentialHelper.clearCredentialState(activity)
    } catch (ignored: Throwable) {
    }
}
