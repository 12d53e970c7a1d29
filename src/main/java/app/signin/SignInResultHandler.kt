/*
 * Observer whose target field holds a CallbackHolder, a TextDirectionAlgorithm or a DelayedSource,
 * depending on how it was built. Each method casts target to the one type it needs, so a call must
 * match the constructor used or the cast throws. The shared enabled flag is set by onChanged,
 * returned by isRtl when no direction is found, and gates computeTimeOffset.
 */
package app.signin

import androidx.lifecycle.Observer
import androidx.loader.content.Loader
import callbacks.CallbackHolder
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import source.DelayedSource
import textdirection.TextDirectionAlgorithm
import textdirection.TextDirectionHolder
import units.Duration2

class SignInResultHandler : Observer<Any?> {

    @JvmField
    var kind: Int

    @JvmField
    val target: Any?

    @JvmField
    var enabled: Boolean

    constructor(enabled: Boolean, kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
        this.enabled = enabled
    }

    constructor(algorithm: TextDirectionAlgorithm?, enabled: Boolean) {
        this.kind = 2
        this.target = algorithm
        this.enabled = enabled
    }

    constructor(loader: Loader<Any?>?, callbacks: CallbackHolder) {
        this.kind = 0
        this.enabled = false
        this.target = callbacks
    }

    // Sign-in result arrived: hand it back to the hosting activity and close it.
    override fun onChanged(value: Any?) {
        // enabled is set before the activity finishes; target must be a CallbackHolder whose own
        // target is a SignInHubActivity.
        this.enabled = true
        val callbacks = this.target as CallbackHolder
        val activity = callbacks.target as SignInHubActivity
        activity.setResult(activity.F, activity.G)
        activity.finish()
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Scans at most count characters and stops at the first strong or embedding/override
     * direction. For example, "abc" gives 1 and returns false, and a Hebrew letter gives 0 and
     * returns true. Digits alone, or count 0, leave 2 and return enabled.
     */
    fun isRtl(charSequence: CharSequence?, count: Int): Boolean {
        if (charSequence == null || count < 0 || charSequence.length - count < 0) {
            throw IllegalArgumentException()
        }
        if ((target as TextDirectionAlgorithm?) == null) {
            return isEnabled()
        }
        // 0 = RTL, 1 = LTR, 2 = not decided yet (first strong character wins).
        var state = 2
        var index = 0
        while (index < count && state == 2) {
            val directionality = Character.getDirectionality(charSequence[index]).toInt()
            val heuristic = TextDirectionHolder.defaultHeuristic
            state = when (directionality) {
                0 -> 1
                1, 2 -> 0
                14, 15 -> 1
                16, 17 -> 0
                else -> 2
            }
            index++
        }
        return if (state != 0) (if (state != 1) isEnabled() else false) else true
    }

    suspend fun computeTimeOffset(consumed: Long, available: Long): Duration2 {
        var result = 0L
        // When disabled the result is zero; otherwise an inactive source counts as nothing used,
        // and an active one is asked to consume the whole available amount.
        if (this.enabled) {
            val source = this.target as DelayedSource
            val used = if (source.inactive) 0L else source.consume(available).value
            result = Duration2.minus(available, used)
        }
        return Duration2(result)
    }

    override fun toString(): String {
        // Only kind 0, which the loader constructor sets, delegates to the CallbackHolder's text.
        return when (this.kind) {
            0 -> (this.target as CallbackHolder).toString()
            else -> super.toString()
        }
    }
}
