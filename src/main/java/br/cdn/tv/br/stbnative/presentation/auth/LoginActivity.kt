/*
 * Runs the login screen. A button click reads the form and publishes the filled fields to the
 * login view model's viewState. It sends a login request only when both fields are filled. Two
 * coroutines pass the view state, and each auth event after the initial null, to
 * LoginStateCollector. hideProgress brings the button back in place of the progress view, and
 * showMessage shows text both inline and in a Snackbar.
 */
package br.cdn.tv.br.stbnative.presentation.auth

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.login.LoginStateCollector
import br.cdn.tv.br.stbnative.presentation.ChannelViewModel
import br.cdn.tv.br.stbnative.presentation.util.ViewStateResult
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import br.cdn.tv.br.stbnative.databinding.ActivityLoginBinding
import javax.inject.Inject
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity() {
    lateinit var binding: ActivityLoginBinding
    val loginViewModel: LoginViewModel by viewModels()
    val channelViewModel: ChannelViewModel by viewModels()
    val tag = "LoginActivity"

    @Inject
    lateinit var pref: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        binding.button.setOnClickListener {
            // The user name is trimmed, but the password is read as typed, so any spaces around it
            // stay part of it.
            val user = binding.input.text.toString().trim()
            val password = binding.password.text.toString()
            // The form's items are its filled fields; both are needed before the request is sent.
            val items = listOf(user, password).filter { it.isNotBlank() }
            // The state is published before the size check, so an incomplete form still reaches
            // the collector. For example, a blank password gives one item and no request.
            loginViewModel.viewState.value = ViewStateResult(items)
            if (items.size == 2) loginViewModel.login(AuthDTO(user, password))
        }
        // Both collectors run in lifecycleScope and stop when the activity is destroyed. They
        // differ only in the flow they read and the number they are given.
        lifecycleScope.launch { loginViewModel.viewState.collect(LoginStateCollector(this@LoginActivity, 0)) }
        // filterNotNull skips authEvent's starting null, so only set events reach the collector.
        lifecycleScope.launch { loginViewModel.authEvent.filterNotNull().collect(LoginStateCollector(this@LoginActivity, 1)) }
    }

    fun hideProgress() {
        binding.progress.visibility = View.GONE
        binding.button.visibility = View.VISIBLE
    }

    fun showMessage(view: View, message: String) {
        binding.message.text = message
        binding.message.visibility = View.VISIBLE
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }
}
