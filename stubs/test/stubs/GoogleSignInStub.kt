// Stand-in for Google sign-in (Play services behind Credential Manager): a CredentialProvider that
// androidx.credentials finds through the app's service meta-data when the device has no credential
// service. It answers GetGoogleIdOption / GetSignInWithGoogleOption with a GoogleIdTokenCredential whose
// ID token (IdTokens) carries the request's nonce and the account's e-mail, which the account-service
// stand-in verifies. install() before the app's first credential call; reset() in every test.
package stubs

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

class GoogleSignInStub(@Suppress("unused") private val context: Context) : CredentialProvider {
    companion object {
        /** The Google account on the device; null: none, so every request ends in NoCredentialException. */
        @JvmStatic var email: String? = "user@example.com"
        /** When set, the next requests fail with it (e.g. GetCredentialCancellationException: the user closed the sheet). */
        @JvmStatic var failure: GetCredentialException? = null
        @JvmStatic var requests = 0
        @JvmStatic var cleared = 0

        @JvmStatic fun reset() {
            email = "user@example.com"; failure = null; requests = 0; cleared = 0
        }

        /** Takes the credential system service away and names this provider in the app's service meta-data. */
        @JvmStatic fun install(context: Context) {
            reset()
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            val app = context.applicationContext
            shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
                packageName = app.packageName
                name = GoogleSignInStub::class.java.name
                metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleSignInStub::class.java.name) }
            })
        }
    }

    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        requests++
        val (audience, nonce) = request.credentialOptions.firstNotNullOfOrNull {
            when (it) {
                is GetGoogleIdOption -> it.serverClientId to it.nonce
                is GetSignInWithGoogleOption -> it.serverClientId to it.nonce
                else -> null
            }
        } ?: (null to null)
        val account = email
        val failure = failure
        executor.execute {
            when {
                failure != null -> callback.onError(failure)
                audience == null || account == null -> callback.onError(NoCredentialException())
                else -> callback.onResult(GetCredentialResponse(GoogleIdTokenCredential.Builder()
                    .setId(account).setDisplayName(account.substringBefore('@'))
                    .setIdToken(IdTokens.issue(audience, nonce, account, account.substringBefore('@'))).build()))
            }
        }
    }

    override fun onCreateCredential(
        context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException("Google sign-in saves no credentials")) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        cleared++
        executor.execute { callback.onResult(null) }
    }
}
