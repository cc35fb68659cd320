package app.login

import android.content.Intent
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.auth.AuthDTO
import br.cdn.tv.br.stbnative.presentation.auth.AuthResponseDTO
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import br.cdn.tv.br.stbnative.presentation.auth.LoginViewModel
import br.cdn.tv.br.stbnative.utils.ResultState
import br.cdn.tv.br.stbnative.utils.Status
import retrofit2.Response

/** The sign-in request. */
suspend fun apiCallBlock(loginViewModel: LoginViewModel, authDTO: AuthDTO): Response<AuthResponseDTO> =
    loginViewModel.repository.api.login(authDTO)

/** Renews the new refresh token once; resultState holds the session or the error. */
suspend fun LoginViewModel.validateTokenCoroutine(loginViewModel: LoginViewModel, rtoken: String) {
    // Set before the call, so observers can show progress while it runs.
    loginViewModel.resultState.value = ResultState.Loading
    val response = loginViewModel.repository.renewAuth(rtoken)
    // A SUCCESS without a body also ends as an Error.
    loginViewModel.resultState.value =
        if (response.status == Status.SUCCESS && response.data != null) ResultState.Success(response.data)
        else ResultState.Error(response.message)
}

/** Loads the account's categories, then opens the player, which starts from the stored session. */
suspend fun loadCategoriesCoroutine(activity: LoginActivity, token: String) {
    // A null answer becomes an empty list, so the state always holds a list.
    activity.channelViewModel.categoryListState.value = activity.channelViewModel.channelsRepository.categories(token) ?: emptyList()
    // CLEAR_TASK together with NEW_TASK empties the task, so Back cannot return to the sign-in
    // screen.
    activity.startActivity(Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    activity.finish()
}
