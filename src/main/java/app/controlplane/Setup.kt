package app.controlplane

import android.content.Intent

/**
 * A setup action for the user.
 *
 * @param intent Android Intent to launch for this step
 * @param instruction Human-readable instruction for user
 */
data class Setup(
    val intent: Intent,
    val instruction: String,
)
