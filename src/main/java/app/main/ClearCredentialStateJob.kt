package app.main

import account.api.CredentialHelper
import ru.calsatra.network.MainActivity

internal suspend fun clearCredentialStateJob(activity: MainActivity) {
    try {
        // Any Throwable from clearing is swallowed, and sign-out continues regardless.
        CredentialHelper.clearCredentialState(activity)
    } catch (ignored: Throwable) {
    }
}
