/*
 * Exercises Google sign-in under Robolectric: each test gets a freshly reset StubServer and a new
 * activity with GoogleSignInStub installed, so the stub's counters start from zero. One test runs
 * nonce, ID token, sign-in and credential clearing in that order; the other takes the account away
 * and checks how often it was requested.
 */
package account.api

import android.app.Activity
import androidx.credentials.exceptions.GetCredentialException
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import stubs.GoogleSignInStub
import stubs.StubServer

/** Google sign-in through Credential Manager (stand-in provider) and the stand-in account service. */
@RunWith(AndroidJUnit4::class)
class CredentialHelperTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        StubServer.ensureStarted()
        // reset follows ensureStarted so that state left by an earlier test is gone before this
        // one runs.
        StubServer.reset()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        GoogleSignInStub.install(activity)
    }

    @Test
    fun googleTokenForTheServerNonceSignsInAndSignOutClearsState() = runBlocking {
        val nonce = CalsaTraApi.googleNonce().value
        val idToken = CredentialHelper.fetchGoogleIdToken(activity, nonce)
        assertEquals("user@example.com", CalsaTraApi.googleSignIn(activity.application, idToken, nonce, null).email)
        CredentialHelper.clearCredentialState(activity)
        assertEquals(1, GoogleSignInStub.cleared)
    }

    @Test
    fun noGoogleAccountFailsAfterExactlyOneRetry() {
        GoogleSignInStub.email = null
        assertThrows(GetCredentialException::class.java) { runBlocking { CredentialHelper.fetchGoogleIdToken(activity, "n") } }
        // Two requests means the first attempt plus exactly one retry before the exception reached
        // the caller.
        assertEquals(2, GoogleSignInStub.requests)
    }
}
