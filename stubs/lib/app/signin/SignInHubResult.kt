// Stand-in for play-services-auth's SignInHubActivity result fields as app/signin/SignInResultHandler.kt reads
// them (F: result code, G: result data): the activity keeps them private, so they are read from its own
// fields by reflection.
package app.signin

import android.content.Intent
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity

internal val SignInHubActivity.F: Int
    get() = SignInHubActivity::class.java.getDeclaredField("zbe").apply { isAccessible = true }.getInt(this)

internal val SignInHubActivity.G: Intent?
    get() = SignInHubActivity::class.java.getDeclaredField("zbf").apply { isAccessible = true }.get(this) as Intent?
