package account.api

import android.app.Activity
import android.os.CancellationSignal
import androidx.lifecycle.U_2
import callbacks.CallbackHolder
import credentials.ClearRequest
import credentials.CustomCredential
import credentials.GetCredentialRequest
import errors.CredentialException
import errors.NoCredentialException
import executor.ExecutorOptions
import googleid.GoogleIdOption
import googleid.GoogleIdOptionAuthorized
import idtoken.GoogleIdTokenParser
import java.io.IOException
import kotlinx.coroutines.suspendCancellableCoroutine

object CredentialHelper {
    /**
     * Открывает системный bottom sheet Credential Manager и возвращает Google ID token.
     */
    suspend fun fetchGoogleIdToken(activity: Activity, nonce: String): String {
        // A blank client id after trimming is reported as IOException before Credential Manager is
        // reached.
        val serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com".trim()
        if (serverClientId.isEmpty()) {
            throw IOException("Вход Google ещё не настроен для этой сборки")
        }
        require(serverClientId.isNotEmpty()) { "serverClientId should not be empty" }

        val googleIdOption = GoogleIdOption(serverClientId, nonce)
        val credentialManager = U_2(activity)

        // Any CredentialException from the first request triggers exactly one retry with the
        // authorized option, and a failure of that retry propagates to the caller.
        val response = try {
            credentialManager.g(
                activity,
                GetCredentialRequest(listOf(googleIdOption)),
            )
        } catch (e: CredentialException) {
            // Первый запрос не удался — пробуем сценарий «Вход через аккаунт Google».
            val authorizedRequest = GetCredentialRequest(
                listOf(GoogleIdOptionAuthorized(serverClientId, nonce)),
            )
            credentialManager.g(activity, authorizedRequest)
        }

        val credential = response.credential
        val isGoogleCredential =
            credential is CustomCredential &&
                credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        val isSigninWithGoogleCredential =
            credential is CustomCredential &&
                credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL"

        // Both Google credential types carry the token in the same data bundle, and any other
        // credential type is rejected with IOException.
        return when {
            isGoogleCredential -> GoogleIdTokenParser.parse(credential.data).idToken
            isSigninWithGoogleCredential -> GoogleIdTokenParser.parse(credential.data).idToken
            else -> throw IOException("Google вернул неподдерживаемый тип учётных данных")
        }
    }

    /**
     * Очищает сохранённое состояние учётных данных.
     */
    suspend fun clearCredentialState(context: Activity) {
        val request = ClearRequest()
        // Suspends until the callback resumes cont, and cancelling the coroutine cancels the
        // signal handed to the provider.
        suspendCancellableCoroutine<Unit> { cont ->
            val cancellationSignal = CancellationSignal()
            cont.invokeOnCancellation { cancellationSignal.cancel() }

            val callback = CallbackHolder(10, cont)
            val executor = ExecutorOptions(1)

            val provider = CallbackHolder.findProvider(
                CallbackHolder(context),
                "androidx.credentials.TYPE_CLEAR_CREDENTIAL_STATE",
            )
            // With no provider for clearing state, the callback receives NoCredentialException
            // instead of the request being sent.
            if (provider == null) {
                callback.onError(NoCredentialException())
            } else {
                provider.onClearCredential(request, cancellationSignal, executor, callback)
            }
        }
    }
}
