/*
 * Runs one deferred task chosen by kind. Kinds 0 to 2 post a result or an error to a credential
 * callback on an executor. Kind 3 passes the current values of two text states to a function. Any
 * other kind validates phone login input before starting the link job on the view model's scope.
 */
package app.reliability

import app.tariff.AccountViewModel
import app.tariff.startPhoneLinkJob
import androidx.compose.runtime.MutableState
import androidx.credentials.CredentialManagerCallback
import androidx.lifecycle.viewModelScope
import java.util.concurrent.Executor
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TaskRunner(val target: Any, val first: Any, val second: Any, val kind: Int) : () -> Unit {

    override fun invoke() {
        when (kind) {
            // Kinds 0 and 1 behave identically.
            0 -> (target as Executor).execute { (first as CredentialManagerCallback<Any?, Any>).onResult(second) }
            1 -> (target as Executor).execute { (first as CredentialManagerCallback<Any?, Any>).onResult(second) }
            2 -> (target as Executor).execute { (first as CredentialManagerCallback<Any?, Any>).onError(second) }
            3 -> (target as (String, String) -> Unit)((first as MutableState<*>).value as String,
                (second as MutableState<*>).value as String)
            else -> {
                val draft = (first as MutableState<*>).value as String
                val acknowledged = (second as MutableState<*>).value as Boolean
                val store = target as AccountViewModel
                // The acknowledgement is checked first, so missing consent is reported even when
                // the phone draft is also blank. Only valid input sets busy, clears errors and the
                // login notice, and launches startPhoneLinkJob.
                when {
                    !acknowledged -> store.state.update { it.copy(error = "Перед входом примите условия и согласие на обработку персональных данных") }
                    draft.isBlank() -> store.state.update { it.copy(error = "Введите российский номер телефона") }
                    else -> {
                        store.state.update { it.copy(busy = true, error = null, loginNotice = null) }
                        store.viewModelScope.launch { startPhoneLinkJob(draft, store) }
                    }
                }
            }
        }
    }

}
