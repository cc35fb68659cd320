/*
 * Runs the login API call through the repository's flow wrapper and passes each emitted value to a
 * ResourceCollector built with the view model.
 */
package app.login

import app.flow.ResourceCollector
import br.cdn.tv.br.stbnative.presentation.auth.AuthDTO
import br.cdn.tv.br.stbnative.presentation.auth.LoginViewModel

suspend fun LoginViewModel.loginApiCoroutine(loginViewModel: LoginViewModel, authDTO: AuthDTO) {
    loginViewModel.repository.handleApiCallFlow {
        apiCallBlock(loginViewModel, authDTO)
    }.collect(ResourceCollector(loginViewModel, 3))
}
