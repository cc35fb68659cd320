/*
 * Publishes an adult-password change's progress in a state flow. changePassword moves it to
 * loading, then to success or error depending on the repository's boolean answer, and resetState
 * puts it back to null.
 */
package br.cdn.tv.br.stbnative.presentation.profile.restrictAccess

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.cdn.tv.br.stbnative.data.repository.AccountRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import loadstate.ErrorState
import loadstate.LoadState
import loadstate.LoadingState
import loadstate.SuccessState

class AdultPasswordViewModel(private val accountRepository: AccountRepository) : ViewModel() {
    /** The change's state; null when none is under way. */
    val adultPassword = MutableStateFlow<LoadState?>(null)

    fun changePassword(newPass: String, accessToken: String) {
        // This is set before the coroutine starts, so observers see loading even before the
        // repository call runs.
        adultPassword.value = LoadingState
        viewModelScope.launch {
            adultPassword.value = if (accountRepository.changePassword(newPass, accessToken)) SuccessState else ErrorState
        }
    }

    fun resetState() {
        adultPassword.value = null
    }
}
