/*
 * Wraps Credential Manager for Google sign-in as suspend calls, and keeps no state between calls.
 * fetchGoogleIdToken sends a nonce-bound Google ID request and retries once with the Sign in with
 * Google option. It then extracts the ID token from either of the two accepted Google custom
 * credential types. clearCredentialState turns the callback-based clear request into a cancellable
 * coroutine.
 */
package account.api

import android.app.Activity
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.io.IOException
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

object CredentialHelper {
    /**
     * Открывает системный bottom sheet Credential Manager и возвращает Google ID token.
     */
    suspend fun fetchGoogleIdToken(activity: Activity, nonce: String): String {
        // The client id is trimmed, and a blank value stops the flow with an IOException before
        // any credential UI is requested.
        val serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com".trim()
        if (serverClientId.isEmpty()) {
            throw IOException("Вход Google ещё не настроен для этой сборки")
        }
        require(serverClientId.isNotEmpty()) { "serverClientId should not be empty" }

        // The caller's nonce goes into this option and also into the retry option, so whichever
        // request succeeds returns a token bound to the same nonce.
        val googleIdOption = GetGoogleIdOption.Builder().setServerClientId(serverClientId).setNonce(nonce).build()
        val credentialManager = CredentialManager.create(activity)

        // Any GetCredentialException from the first request triggers exactly one retry with the
        // authorized option, and a failure of that retry propagates to the caller.
        val response = try {
            credentialManager.getCredential(
                activity,
                GetCredentialRequest(listOf(googleIdOption)),
            )
        } catch (e: GetCredentialException) {
            // Первый запрос не удался — пробуем сценарий «Вход через аккаунт Google».
            val authorizedRequest = GetCredentialRequest(
                listOf(GetSignInWithGoogleOption.Builder(serverClientId).setNonce(nonce).build()),
            )
            credentialManager.getCredential(activity, authorizedRequest)
        }

        val credential = response.credential
        // A credential counts only when it is a CustomCredential whose type string matches
        // exactly; any other credential reaches the else branch and fails with an IOException.
        val isGoogleCredential =
            credential is CustomCredential &&
                credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        val isSigninWithGoogleCredential =
            credential is CustomCredential &&
                credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL"

        // Both accepted types carry data that GoogleIdTokenCredential.createFrom parses the same
        // way, so either one yields the idToken string returned to the caller.
        return when {
            isGoogleCredential -> GoogleIdTokenCredential.createFrom(credential.data).idToken
            isSigninWithGoogleCredential -> GoogleIdTokenCredential.createFrom(credential.data).idToken
            else -> throw IOException("Google вернул неподдерживаемый тип учётных данных")
        }
    }

    /**
     * Очищает сохранённое состояние учётных данных.
     */
    suspend fun clearCredentialState(context: Activity) {
        val request = ClearCredentialStateRequest()
        suspendCancellableCoroutine<Unit> { cont ->
            val cancellationSignal = CancellationSignal()
            // Cancelling the coroutine cancels the signal that is passed to the clear request
            // below.
            cont.invokeOnCancellation { cancellationSignal.cancel() }

            val callback = object : CredentialManagerCallback<Void?, ClearCredentialException> {
                // Only one of these resumes the continuation: success resumes with Unit, and a
                // ClearCredentialException is rethrown from the suspend call.
                override fun onResult(result: Void?) = cont.resume(Unit)
                override fun onError(e: ClearCredentialException) = cont.resumeWithException(e)
            }
            // This executor runs the callback directly on the thread that delivers it, with no
            // switch to another dispatcher.
            val executor = Executor { it.run() }

            // With no provider for clearing state, the callback receives ClearCredentialProviderConfigurationException
            // instead of the request being sent.
            CredentialManager.create(context).clearCredentialStateAsync(request, cancellationSignal, executor, callback)
        }
    }
}
