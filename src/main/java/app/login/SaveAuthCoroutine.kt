/*
 * Stores the login response in shared preferences, then acts on the token-validation result held
 * in the view model's resultState. On success it also stores the renewed user data as JSON, awaits
 * channel sync with the renewed token, launches category loading and shows a confirmation. On
 * error or an unset state it hides progress, restores the button and shows an error message.
 */
package app.login

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.main.channelSyncCoroutine
import br.cdn.tv.br.stbnative.presentation.auth.AuthResponseDTO
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.ResultState
import com.google.gson.GsonBuilder
import kotlinx.coroutines.launch

suspend fun LoginActivity.saveAuthCoroutine(authResponse: AuthResponseDTO, activity: LoginActivity) {
    val sharedPrefEditor = pref.edit()
    sharedPrefEditor.putString("rtoken", authResponse.rtoken)
    sharedPrefEditor.putString("userName", authResponse.name)
    sharedPrefEditor.putString("email", authResponse.email)
    sharedPrefEditor.putString("validated_email", authResponse.validatedEmail.toString())
    sharedPrefEditor.putString("email", authResponse.email)
    // apply writes in the background. The same editor is applied again in the success branch after
    // userData is added.
    sharedPrefEditor.apply()

    Log.i(tag, "Auth response received")

    when (loginViewModel.resultState.value) {
        // Loading only shows progress and stops there, without storing user data, syncing or
        // loading categories.
        ResultState.Loading -> {
            binding.progress.visibility = View.VISIBLE
        }

        is ResultState.Success -> {
            val response = (loginViewModel.resultState.value as ResultState.Success<AuthRenewResponseDTO>).data
            // The type is passed explicitly so Gson serializes the response as
            // AuthRenewResponseDTO.
            sharedPrefEditor.putString("userData", GsonBuilder().create().toJson(response, AuthRenewResponseDTO::class.java))
            sharedPrefEditor.apply()
            // This renewed token, not the rtoken stored above, is the one given to channel sync
            // and category loading.
            val userToken = response.token!!

            // Channel sync is awaited, without blocking the main thread, so that category loading
            // starts only after it completes.
            channelViewModel.channelSyncCoroutine(channelViewModel, userToken)
            lifecycleScope.launch { loadCategoriesCoroutine(activity, userToken) }

            binding.progress.visibility = View.GONE
            showMessage(binding.root, getString(2132082913))
        }

        is ResultState.Error -> {
            binding.progress.visibility = View.GONE
            binding.button.visibility = View.VISIBLE
            showMessage(binding.root, getString(2132082853))
        }

        null -> {
            binding.progress.visibility = View.GONE
            binding.button.visibility = View.VISIBLE
            showMessage(binding.root, getString(2132082853))
        }
    }
}
