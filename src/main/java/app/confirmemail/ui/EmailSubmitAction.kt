/*
 * Handles the submit press as a plain function object. It reads the current address, clears the
 * countdown flag and checks the address against Android's email pattern. An invalid address sets
 * the hint as the error; a valid one clears the error and sends from the view model's scope. Focus
 * then moves up and the keyboard hides.
 */
package app.confirmemail.ui

import android.content.Context
import android.util.Patterns
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.lifecycle.viewModelScope
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.compose.confirmEmail.EmailConfirmViewModel
import kotlinx.coroutines.launch

internal class EmailSubmitAction(
    private val viewModel: EmailConfirmViewModel,
    private val context: Context,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val emailState: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        val email = emailState.value

        // Cleared first, so the status line can show an error instead of the countdown.
        viewModel.isCountingDown.value = false

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            viewModel.errorMessage.value = context.getString(R.string.input_email_hint)
        } else {
            viewModel.errorMessage.value = ""
            // viewModelScope lets the send outlive this composition.
            viewModel.viewModelScope.launch {
                sendConfirmEmail(viewModel, email, context)
            }
        }

        // Runs for valid and invalid input alike.
        focusManager.moveFocus(FocusDirection.Up)
        keyboardController?.hide()
    }
}
