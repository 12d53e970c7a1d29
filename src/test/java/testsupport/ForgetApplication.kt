package testsupport

import account.api.AccountStore
import app.controlplane.EncryptedSecretStore
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import app.controlplane.SessionStores

/**
 * Each Robolectric test has a new application, but the view-model factory and the secret stores keep the one they
 * met first; an activity test calls this before (and after) it runs so its view model and stores use its own.
 */
fun forgetApplication() {
    AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    listOf(AccountStore.secretStore, SessionStores.CLIENT_CREDENTIALS, SessionStores.CONTROL_PLANE_CREDENTIALS).forEach {
        EncryptedSecretStore::class.java.getDeclaredField("cachedPreferences").apply { isAccessible = true }.set(it, null)
    }
}
