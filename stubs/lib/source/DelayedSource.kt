// Stand-in for the unidentified compose source that app/signin/SignInResultHandler.kt asks to consume part of
// a velocity after a fling (packed as in units.Duration2): whether it is inactive, and consume, which returns
// the part it used.
package source

import units.Duration2

interface DelayedSource {
    val inactive: Boolean

    suspend fun consume(available: Long): Duration2
}
