/*
 * Turns login flow emissions into changes on the login screen. The kind given at construction
 * decides how each value is read. Kind 0 casts the value to a ViewState and sets the progress bar,
 * button, message and focus. Any other kind casts it to an AuthUiEvent, which either starts token
 * validation and saving or hides progress and shows a message. A value from the other family fails
 * its cast, so each instance must collect a flow of the matching type.
 */
package app.login

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.channel.click.LoginDelayedTask
import br.cdn.tv.br.stbnative.presentation.auth.AuthResponseDTO
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import br.cdn.tv.br.stbnative.presentation.util.ViewState
import br.cdn.tv.br.stbnative.presentation.util.ViewStateIdle
import br.cdn.tv.br.stbnative.presentation.util.ViewStateLoading
import br.cdn.tv.br.stbnative.presentation.util.ViewStateResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class LoginStateCollector(
    private val activity: LoginActivity,
    private val kind: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                when (val state = value as ViewState) {
                    is ViewStateResult -> {
                        activity.binding.progress.visibility = View.GONE

                        activity.binding.button.visibility = View.VISIBLE
                        // With 0 or 1 items the message stays hidden and focus goes back to the
                        // input. With 2 or more items the message is shown and takes focus.
                        if (state.items.size < 2) {
                            activity.binding.message.visibility = View.GONE
                            activity.binding.input.requestFocus()
                        } else {
                            activity.binding.message.visibility = View.VISIBLE
                            activity.binding.message.requestFocus()
                        }
                    }

                    is ViewStateIdle -> {
                        activity.binding.progress.visibility = View.GONE
                        activity.binding.message.visibility = View.GONE
                        activity.binding.input.requestFocus()
                        activity.binding.button.visibility = View.VISIBLE
                    }

                    // Loading uses INVISIBLE rather than GONE for the button, so its layout space
                    // is kept. It also posts a LoginDelayedTask to the main looper to run 3000 ms
                    // later.
                    ViewStateLoading -> {
                        activity.binding.progress.visibility = View.VISIBLE
                        activity.binding.button.visibility = View.INVISIBLE

                        Handler(Looper.getMainLooper()).postDelayed(
                            LoginDelayedTask(
                                activity,
                                22
                            ), 3000
                        )
                    }
                }
            }

            else -> {
                when (val event = value as AuthUiEvent) {
                    is UiEventSuccess -> {
                        val authResponse = event.data as AuthResponseDTO
                        // Token validation is awaited, without blocking the main thread, before
                        // saving, because saveAuthCoroutine reads loginViewModel.resultState as set
                        // by it.
                        activity.loginViewModel.validateTokenCoroutine(activity.loginViewModel, authResponse.rtoken)
                        // Saving runs in a separate coroutine tied to the activity lifecycle, so
                        // emit returns without waiting for it. That coroutine is cancelled if the
                        // activity is destroyed.
                        activity.lifecycleScope.launch {
                            activity.saveAuthCoroutine(authResponse, activity)
                        }
                    }

                    is UiEventInvalid -> {
                        activity.hideProgress()
                        activity.showMessage(activity.binding.root, activity.getString(2132082865))
                    }

                    is UiEventNoNetwork -> {
                        activity.hideProgress()
                        activity.showMessage(activity.binding.root, activity.getString(2132082733))
                    }

                    is UiEventLoading -> {
                        // Only the progress bar is shown; the button and message keep their
                        // current visibility.
                        activity.binding.progress.visibility = View.VISIBLE
                    }

                    is UiEventServerError -> {
                        activity.hideProgress()
                        activity.showMessage(activity.binding.root, activity.getString(2132082853))
                    }

                    is UiEventTimeout -> {
                        activity.hideProgress()
                        activity.showMessage(activity.binding.root, activity.getString(2132082911))
                    }

                    else -> {
                        // Any event not matched above shows the same string as a server error.
                        activity.hideProgress()
                        activity.showMessage(activity.binding.root, activity.getString(2132082853))
                    }
                }
            }
        }
    }
}
