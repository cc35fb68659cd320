/*
 * Holds the e-mail confirmation screen's Compose state and reads the stored session token.
 */
package br.cdn.tv.br.stbnative.presentation.compose.confirmEmail

import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import br.cdn.tv.br.stbnative.data.repository.AccountRepository
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.PrefUtil

class EmailConfirmViewModel(val accountRepository: AccountRepository, private val prefs: SharedPreferences) : ViewModel() {
    /**
     * Compose state holders, so readers redraw on change. Resending starts allowed and no
     * countdown runs.
     */
    val countdownText = mutableStateOf("")
    val canResend = mutableStateOf(true)
    val isCountingDown = mutableStateOf(false)
    val errorMessage = mutableStateOf("")

    /**
     * Reads the stored userData as AuthRenewResponseDTO and takes its token. When that read gives
     * null, the result is an empty string.
     */
    fun token(): String = PrefUtil.getObjectFromSharedPreferences(prefs, "userData", AuthRenewResponseDTO::class.java)?.token ?: ""
}
