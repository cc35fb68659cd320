/*
 * Turns each language view state into feedback on the LanguageFragment: a snackbar on failure, a
 * timed loading indicator, and on success a saved flag plus a locale change on the
 * ProfileActivity, which the casts require the host to be.
 */
package br.cdn.tv.br.stbnative.presentation.profile.language

import android.os.Handler
import android.os.Looper
import android.view.View
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.profile.ProfileActivity
import kotlinx.coroutines.flow.FlowCollector

internal class LanguageStateCollector(
    private val fragment: LanguageFragment
) : FlowCollector<ViewState> {

    override suspend fun emit(state: ViewState) {
        when (state) {
            ViewState.Fail -> {
                (fragment.activity as ProfileActivity).showSnackBar(fragment.getString(R.string.same_audio))
            }
            ViewState.Loading -> {
                fragment.binding.loadingView.visibility = View.VISIBLE

                // Hidden after 1250 ms, whatever state arrives next.
                Handler(Looper.getMainLooper()).postDelayed( {
                    fragment.binding.loadingView.visibility = View.GONE
                }, 1250L)
            }
            ViewState.Success -> {
                fragment.pref.edit().putBoolean("languageChanged",true).apply()
                (fragment.activity as ProfileActivity).showSnackBar(fragment.getString(R.string.apply_adio))
                // The empty default keeps the value non-null when the key was never written.
                val selectedLanguage = fragment.pref.getString("SELECTED_LANGUAGE","")
                LocaleHelper.applyLocale((fragment.activity as ProfileActivity),selectedLanguage!!)
            }
        }
    }
}
