/*
 * Keeps the login screen's state in state flows and starts the login call. viewState begins idle,
 * and authEvent and resultState begin null.
 */
package br.cdn.tv.br.stbnative.presentation.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.login.AuthRenewRepository
import app.login.AuthUiEvent
import app.login.loginApiCoroutine
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.presentation.util.ViewState
import br.cdn.tv.br.stbnative.presentation.util.ViewStateIdle
import br.cdn.tv.br.stbnative.utils.ResultState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LoginViewModel(val repository: AuthRenewRepository) : ViewModel() {
    val viewState = MutableStateFlow<ViewState>(ViewStateIdle)
    val authEvent = MutableStateFlow<AuthUiEvent?>(null)
    val resultState = MutableStateFlow<ResultState<AuthRenewResponseDTO>?>(null)

    fun login(authDTO: AuthDTO) {
        // The call runs in viewModelScope and is given this view model, so it is cancelled when
        // the view model is cleared.
        viewModelScope.launch { loginApiCoroutine(this@LoginViewModel, authDTO) }
    }
}
