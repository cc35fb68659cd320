/*
 * Lets the user change the adult-content password. It checks the typed current password's SHA-1
 * hash against the one stored in user data, then checks that the new and repeated entries match.
 * If both pass, it asks the view model to change the password using the stored access token. User
 * data is read as JSON from SharedPreferences under "userData" when the view is created, and
 * rewritten with the new hash on success. The view model's adultPassword state drives the button
 * label, snackbars and field reset, and a click is ignored while that state is loading.
 */
package br.cdn.tv.br.stbnative.presentation.profile.restrictAccess

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.presentation.profile.ProfileActivity
import br.cdn.tv.br.stbnative.utils.sha1
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import br.cdn.tv.br.stbnative.databinding.FragmentAdultPasswordBinding
import javax.inject.Inject
import kotlinx.coroutines.launch
import loadstate.ErrorState
import loadstate.LoadingState
import loadstate.SuccessState

@AndroidEntryPoint
class AdultPasswordFragment : Hilt_AdultPasswordFragment() {

    private val viewModel: AdultPasswordViewModel by viewModels()
    private lateinit var binding: FragmentAdultPasswordBinding
    /**
     * Holds the parsed user data. It is filled in onViewCreated and replaced by a copy carrying
     * the new password hash after each successful change, so later checks on this screen compare
     * against the new password.
     */
    private var authRenewResponseDTO: AuthRenewResponseDTO? = null

    @Inject
    lateinit var pref: SharedPreferences

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAdultPasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // Undoes the flag set in onResume and resets system UI visibility flags to 0, so the
        // window goes back to normal layout when this screen is not in front.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        activity?.window?.decorView?.systemUiVisibility = 0
    }

    override fun onResume() {
        super.onResume()
        // Lets the window draw past the screen decor while this fragment is resumed.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpListeners()
        onResultChangePassword()
        // The stored JSON is parsed once here. The click listener registered above reads it only
        // when tapped, so registering listeners first is fine.
        authRenewResponseDTO = Gson().fromJson(pref.getString("userData", ""), AuthRenewResponseDTO::class.java)

        // The callback is tied to the view lifecycle, so it is removed with the view. Back closes
        // the whole activity instead of popping this fragment.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    requireActivity().finish()
                }
            }
        )

        configurationForAmazon()
    }

    private fun configurationForAmazon() {
        // On every manufacturer except Amazon, D-pad focus is chained explicitly: current, then
        // new, then repeat, then the accept button. Pressing up on the first field keeps focus
        // there. Amazon devices keep the layout's own focus settings.
        if (!Build.MANUFACTURER.equals("Amazon", ignoreCase = true)) {

            binding.edtCurrentPassword.nextFocusUpId = R.id.edtCurrentPassword
            binding.edtCurrentPassword.nextFocusDownId = R.id.edtNewPassword
            binding.edtCurrentPassword.nextFocusForwardId = R.id.edtNewPassword
            binding.edtCurrentPassword.isFocusable = true
            binding.edtCurrentPassword.isFocusableInTouchMode = true
            binding.edtCurrentPassword.imeOptions = EditorInfo.IME_ACTION_NEXT
            binding.edtCurrentPassword.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES

            binding.edtNewPassword.nextFocusUpId = R.id.edtCurrentPassword
            binding.edtNewPassword.nextFocusDownId = R.id.edtRepeatPassword
            binding.edtNewPassword.nextFocusForwardId = R.id.edtRepeatPassword
            binding.edtNewPassword.isFocusable = true
            binding.edtNewPassword.isFocusableInTouchMode = true
            binding.edtNewPassword.imeOptions = EditorInfo.IME_ACTION_NEXT
            binding.edtNewPassword.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES

            binding.edtRepeatPassword.nextFocusUpId = R.id.edtNewPassword
            binding.edtRepeatPassword.nextFocusDownId = R.id.btnAccept
            binding.edtRepeatPassword.nextFocusForwardId = R.id.btnAccept
            binding.edtRepeatPassword.isFocusable = true
            binding.edtRepeatPassword.isFocusableInTouchMode = true
            binding.edtRepeatPassword.imeOptions = EditorInfo.IME_ACTION_NEXT
            binding.edtRepeatPassword.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        }
    }

    private fun setUpListeners() {
        // Gives the first field initial focus so a remote user can start typing at once.
        binding.edtCurrentPassword.requestFocus()

        binding.edtCurrentPassword.setOnFocusChangeListener { _, hasFocus ->
            binding.edtCurrentPassword.setBackgroundResource(
                if (hasFocus) R.drawable.bg_field_edittext_focused else R.drawable.bg_field_edittext_normal
            )
            // Scrolls to the top when the first field gets focus, and the repeat field's listener
            // scrolls to its bottom edge, so the focused field stays visible.
            if (hasFocus) binding.scrollView.smoothScrollTo(0, 0)
        }

        binding.edtNewPassword.setOnFocusChangeListener { _, hasFocus ->
            binding.edtNewPassword.setBackgroundResource(
                if (hasFocus) R.drawable.bg_field_edittext_focused else R.drawable.bg_field_edittext_normal
            )
        }

        binding.edtRepeatPassword.setOnFocusChangeListener { _, hasFocus ->
            binding.edtRepeatPassword.setBackgroundResource(
                if (hasFocus) R.drawable.bg_field_edittext_focused else R.drawable.bg_field_edittext_normal
            )
            if (hasFocus) binding.scrollView.smoothScrollTo(0, binding.edtRepeatPassword.bottom)
        }

        binding.btnAccept.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.btnAccept.setTextColor(Color.WHITE)
                // Hides the soft keyboard once focus reaches the button, so the keyboard does not
                // cover it.
                hideKeyboard(binding.btnAccept)
            } else {
                binding.btnAccept.setTextColor(Color.BLACK)
            }
        }

        binding.btnAccept.setOnClickListener {
            // Ignores clicks while a change request is in progress, so a second request is not
            // sent.
            if (viewModel.adultPassword.value != LoadingState) {
                onChangePassword()
            }
        }
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Returns true only when the hashed current password equals the stored parpass and the two new
     * entries are equal and not both empty. Any failure shows a snackbar and returns false.
     */
    private fun validatePassword(hashedPass: String): Boolean {
        return if (hashedPass == authRenewResponseDTO!!.parpass) {
            val newPass = binding.edtNewPassword
            val repeatPass = binding.edtRepeatPassword
            // Kotlin binds && tighter than ||, so this reads as (both empty) or (different). For
            // example, "1234"/"1234" passes, ""/"" fails on the first part, and "12"/"" fails on
            // the second.
            if (newPass.text.toString().isEmpty() && repeatPass.text.toString().isEmpty() || newPass.text.toString() != repeatPass.text.toString()) {
                val errorMessage = Snackbar.make(binding.snackBarAnchor, getString(R.string.adult_password_not_identical), Snackbar.LENGTH_SHORT)
                errorMessage.show()
                hideKeyboard(repeatPass)
                // After a mismatch, focus goes back to the first field so the whole form can be
                // re-entered.
                binding.edtCurrentPassword.requestFocus()
                false
            } else {
                true
            }
        } else {
            val errorMessage = Snackbar.make(binding.snackBarAnchor, getString(R.string.adult_password_wrong_not_found), Snackbar.LENGTH_SHORT)
            errorMessage.show()
            false
        }
    }

    private fun onChangePassword() {
        // The current password is compared only in hashed form, because only the hash is kept in
        // user data.
        val currentPassHashed = binding.edtCurrentPassword.text.toString().sha1()
        if (validatePassword(currentPassHashed)) {
            // The new password is sent as typed; only the locally stored copy is hashed on
            // success.
            viewModel.changePassword(
                newPass = binding.edtNewPassword.text.toString(),
                accessToken = authRenewResponseDTO!!.token
            )
        }
    }

    private fun onResultChangePassword() {
        // Collection runs in the view lifecycle scope, so it stops when the view is destroyed and
        // restarts with a new view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.adultPassword.collect { data ->
                if (data == ErrorState) {
                    (activity as ProfileActivity).showSnackBar(
                        getString(R.string.adult_password_generation_error)
                    )
                    viewModel.resetState()
                    // Restores the button label that the loading branch replaced.
                    binding.btnAccept.setText(R.string.change_password)
                } else if (data == LoadingState) {
                    binding.btnAccept.setText(R.string.loading)
                } else if (data == SuccessState) {
                    // The new password field must be read here, before it is cleared a few lines
                    // below; clearing first would hash empty text.
                    val newPassHashed = binding.edtNewPassword.text.toString().sha1()
                    // Rebuilds the user data with every field copied unchanged except the password
                    // hash, which becomes the new one.
                    authRenewResponseDTO = AuthRenewResponseDTO(
                        authRenewResponseDTO!!.economic,
                        authRenewResponseDTO!!.expire,
                        authRenewResponseDTO!!.lifetime,
                        authRenewResponseDTO!!.parental,
                        newPassHashed,
                        authRenewResponseDTO!!.rating,
                        authRenewResponseDTO!!.svod,
                        authRenewResponseDTO!!.token,
                        authRenewResponseDTO!!.validatedEmail
                    )
                    val data = Gson().toJson(authRenewResponseDTO)
                    // Saves the updated JSON so the new hash is used the next time this screen
                    // reads "userData". apply() writes in the background.
                    pref.edit().putString("userData", data).apply()
                    (activity as ProfileActivity).showSnackBar(
                        getString(R.string.adult_password_success)
                    )
                    // The view model state is reset on both error and success. After that, the
                    // button label and all three fields are put back to their starting values for
                    // another attempt.
                    viewModel.resetState()
                    binding.btnAccept.setText(R.string.change_password)
                    binding.edtCurrentPassword.setText("")
                    binding.edtNewPassword.setText("")
                    binding.edtRepeatPassword.setText("")
                }
            }
        }
    }
}
