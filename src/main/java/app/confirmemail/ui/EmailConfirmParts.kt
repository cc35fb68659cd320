/*
 * Compose pieces for the email-confirmation screen: a white text field that shows a gray hint
 * while empty, and a send button whose enabled state and label colour both follow the view model's
 * canResend. sendConfirmEmail calls the account repository and then, on the main thread, either
 * starts the resend countdown or sets an error message.
 */
package app.confirmemail.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonColors
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.compose.confirmEmail.EmailConfirmViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

val EmailConfirmGreen = Color(0xFF2E7D32)

/**
 * One font family, used by the hint, the typed text and the button label, so all three match.
 */
val ValiabltFontFamily = FontFamily(Font(R.font.valiablt))

/** The address field, showing [hint] while empty. */
@Composable
fun EmailConfirmTextField(
    value: String,
    singleLine: Boolean,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType,
    hint: String,
) {
    Box(modifier = modifier.background(Color.White).padding(12.dp)) {
        // The hint is drawn first in the same Box, so the field sits over it at the same padded
        // corner; the hint disappears as soon as value has any character.
        if (value.isEmpty()) Text(text = hint, color = Color.Gray, fontSize = 16.sp, fontFamily = ValiabltFontFamily)
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = singleLine,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            textStyle = TextStyle(color = Color.Black, fontSize = 16.sp, fontFamily = ValiabltFontFamily),
            cursorBrush = SolidColor(Color.Black),
        )
    }
}

/** The send button; it takes clicks only while resending is allowed. */
@Composable
fun EmailConfirmButton(
    actionOnSubmit: () -> Unit,
    canResend: Boolean,
    colors: ButtonColors,
    content: @Composable RowScope.() -> Unit,
) {
    // With canResend false the button ignores clicks, and ConfirmContentLambda greys the label
    // from the same flag.
    Button(onClick = actionOnSubmit, enabled = canResend, colors = colors, content = content)
}

/** The send button's label. */
fun ConfirmContentLambda(viewModel: EmailConfirmViewModel): @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.send), fontFamily = ValiabltFontFamily, color = if (viewModel.canResend.value) Color.White else Color.LightGray)
}

/** Sends the confirmation to [email]; on success the resend countdown starts. */
suspend fun sendConfirmEmail(viewModel: EmailConfirmViewModel, email: String, context: Context) {
    // The repository call runs on the caller's dispatcher; only the state updates below switch
    // threads.
    val sent = viewModel.accountRepository.confirmEmail(email, viewModel.token())
    // The view-model writes and the timer start all happen on the main thread.
    withContext(Dispatchers.Main) {
        if (sent) {
            // Clearing canResend first disables the button and greys its label before the
            // countdown begins.
            viewModel.canResend.value = false
            viewModel.isCountingDown.value = true
            ConfirmCountdownTimer(viewModel).start()
        } else {
            // A failure leaves canResend untouched, so the user can press send again.
            viewModel.errorMessage.value = context.getString(R.string.error_message)
        }
    }
}
