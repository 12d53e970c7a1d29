/*
 * Turns one user action from the account screen into changes on the AccountViewModel state,
 * choosing the action by actionId. The Compose state passed in is read or written with a type that
 * depends on that id: a Boolean dialog flag for 0, 1 and 3, and typed text for 2, 4 and every
 * other id. Each action that starts work follows the same order: check its inputs, set busy true
 * and clear error, then launch a coroutine in viewModelScope. Failed checks only write an error
 * message and start no work.
 */
package app.tariff

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.reliability.ActionRunner
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.update

class ConsumerActionTask(
    private val viewModel: AccountViewModel,
    stateFlow: MutableState<*>,
    private val actionId: Int,
) : () -> Unit {
    /**
     * The unchecked cast lets each branch read or write its own type; passing the wrong kind of
     * state for an actionId fails with ClassCastException at that branch's cast.
     */
    @Suppress("UNCHECKED_CAST")
    private val stateFlow = stateFlow as MutableState<Any?>

    override fun invoke() {
        when (actionId) {
            // Closes the dialog and drops both the error and any pending phone deletion challenge
            // in one state update.
            0 -> {
                stateFlow.value = false
                viewModel.state.update { it.copy(error = null, phoneDeletionChallenge = null) }
            }
            // The dialog closes even without a session; GoogleLinkTask is expected to clear busy
            // again on both success and failure.
            1 -> {
                stateFlow.value = false
                val flow = viewModel.state
                if (flow.value.session != null) {
                    flow.update { it.copy(busy = true, error = null) }
                    viewModel.viewModelScope.launch(
                        block = GoogleLinkTask(
                            viewModel = viewModel,
                        ),
                    )
                }
            }
            // The code is accepted only if it has exactly four characters and each passes
            // Char.isDigit, so "0427" passes while "427" or "42a7" gets the error message.
            2 -> {
                val code = stateFlow.value as String
                val challenge = viewModel.state.value.phoneChallenge
                // Without an active phone challenge the code is ignored and no error is shown.
                if (challenge == null) {
                    Unit
                } else if (code.length == 4 && code.all(Char::isDigit)) {
                    // The credential is stored on the view model before startAuth(null) is called.
                    viewModel.pendingAuth = PhoneCredential(challenge.id, code)
                    viewModel.startAuth(null)
                } else {
                    viewModel.state.update {
                        it.copy(error = "Введите последние четыре цифры входящего номера")
                    }
                }
            }
            // A consent check: while the box is unchecked, only an error is written and sign-in
            // does not start.
            3 -> {
                val isChecked = stateFlow.value as Boolean
                val flow = viewModel.state
                if (!isChecked) {
                    flow.update {
                        it.copy(
                            error = "Перед входом примите условия и согласие на обработку персональных данных",
                        )
                    }
                } else {
                    flow.update { it.copy(busy = true, error = null) }
                    viewModel.viewModelScope.launch {
                        signInWithGoogleJob(
                            viewModel = viewModel,
                        )
                    }
                }
            }
            4 -> {
                val newUsername = stateFlow.value as String
                val session = viewModel.state.value.session
                if (session == null) {
                    Unit
                } else {
                    // Checks run on the trimmed name, so "  ab " becomes "ab" and fails the 3..32
                    // length rule.
                    val normalized = newUsername.trim()
                    val validationError = when {
                        normalized.length !in 3..32 -> {
                            "Псевдоним должен содержать от 3 до 32 символов"
                        }
                        // The first character must be a letter or digit and the rest letters,
                        // digits, dot, underscore or hyphen; "_bob" fails, "bob.k-1" passes.
                        !normalized.first().isLetterOrDigit() ||
                            !normalized.all { byte ->
                                byte.isLetterOrDigit() || byte in "._-"
                            } -> {
                            "Допустимы буквы, цифры, точка, дефис и подчёркивание"
                        }
                        else -> null
                    }
                    // On a validation error busy stays unchanged and no request is launched.
                    if (validationError != null) {
                        viewModel.state.update { it.copy(error = validationError) }
                    } else {
                        viewModel.state.update { it.copy(busy = true, error = null) }
                        viewModel.viewModelScope.launch {
                            // The coroutine object is invoked directly with the launched scope as
                            // its argument.
                            LoadConfigCoroutine(
                                session,
                                normalized,
                                viewModel,
                            ).invoke(this)
                        }
                    }
                }
            }
            else -> {
                // Any actionId other than 0 to 4 sends the typed text as a reply to the open
                // support ticket.
                val feedbackText = stateFlow
                val text = feedbackText.value
                val normalized = ((text as String).trim()).toString()
                // ActionRunner is built with the same state object before the session check, so it
                // exists even when nothing is sent.
                val undoSubject = ActionRunner(8, normalized, feedbackText)
                val session = viewModel.state.value.session
                if (session == null) {
                    Unit
                } else {
                    val ticket = viewModel.state.value.openTicket
                    // Nothing is sent when no ticket is open or the trimmed text is blank, and no
                    // error is shown in that case.
                    if (ticket == null || normalized.isBlank()) {
                        Unit
                    } else {
                        viewModel.state.update { it.copy(busy = true, error = null) }
                        viewModel.viewModelScope.launch {
                            sendSupportReply(
                                session,
                                ticket,
                                normalized,
                                viewModel,
                                undoSubject,
                            )
                        }
                    }
                }
            }
        }
    }
}
