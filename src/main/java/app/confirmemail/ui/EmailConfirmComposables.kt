/*
 * Builds the email confirmation screen: a centred box on the landing background holding a title,
 * an email field, a status line and a submit button. The typed address lives in local remembered
 * state, while the view model's flags drive the status line and the button. Pressing the button
 * runs EmailSubmitAction, which validates and sends. ConfirmCountdownTimer then writes the
 * remaining seconds into countdownText and sets canResend back to true when the countdown ends.
 */
package app.confirmemail.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.ButtonDefaults
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.compose.confirmEmail.EmailConfirmViewModel

/**
 * The view model comes from Hilt unless a caller passes one, so the screen and its submit action
 * share the same state holders.
 */
@Composable
fun EmailConfirmBox(
    viewModel: EmailConfirmViewModel = hiltViewModel()
) {
    // The focus manager and keyboard controller are handed to the submit action so it can move
    // focus and hide the keyboard after a press.
    val focusManager = LocalFocusManager.current
    // remember keeps the typed address across recompositions only; it is not saved across
    // configuration changes.
    val email = remember { mutableStateOf("") }
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current

    Column(
        verticalArrangement = Arrangement.spacedBy(60.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .clip(shape = RoundedCornerShape(2))
            .padding(horizontal = 30.dp, vertical = 45.dp)
    ) {
        Text(
            text = stringResource(R.string.title_confirm_email),
            color = colorResource(R.color.brandBlue),
            fontSize = 48.sp,
            style = TextStyle(
                fontFamily = ValiabltFontFamily,
                fontWeight = FontWeight.SemiBold
            )
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(22.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                EmailConfirmTextField(
                    value = email.value,
                    singleLine = true,
                    onValueChange = { email.value = it },
                    modifier = Modifier.width(360.dp),
                    keyboardType = KeyboardType.Email,
                    hint = stringResource(R.string.input_email_hint),
                )
                // The countdown wins over an error: while counting down with countdownText "07",
                // the line reads the resend label, then 07, then the seconds suffix.
                val statusLabel = when {
                    viewModel.isCountingDown.value ->
                        stringResource(R.string.resend_in_label) + viewModel.countdownText.value + stringResource(R.string.seconds_suffix)

                    // A non-empty errorMessage is shown as it is: the hint for an invalid address,
                    // the error string for a failed send.
                    viewModel.errorMessage.value.isNotEmpty() ->
                        viewModel.errorMessage.value

                    else -> ""
                }

                // The colour follows errorMessage alone, so it is red whenever an error is set,
                // even if the countdown label is the one shown.
                val textColor =
                    if (viewModel.errorMessage.value.isNotEmpty()) R.color.red
                    else R.color.subtleWhite

                val textStyle = TextStyle(
                    color = colorResource(textColor),
                    fontSize = 12.sp,
                    fontFamily = ValiabltFontFamily
                )
                Text(
                    text = statusLabel, style = textStyle,
                    modifier = Modifier.padding(10.dp)
                )
            }
            // The action receives the email state holder itself rather than its value, so it reads
            // the address as typed at the moment of the press.
            EmailConfirmButton(
                actionOnSubmit = EmailSubmitAction(
                    viewModel, context, focusManager, keyboardController, email
                ),
                canResend = viewModel.canResend.value,
                colors = ButtonDefaults.colors(focusedContainerColor = EmailConfirmGreen),
                content = ConfirmContentLambda(viewModel)
            )
        }
    }
}

@Composable
fun EmailConfirmScreen() {
    // Fills the screen and centres the confirmation box on the landing background.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = colorResource(id = R.color.landingBg)),
        contentAlignment = Alignment.Center
    ) {
        EmailConfirmBox()
    }
}
