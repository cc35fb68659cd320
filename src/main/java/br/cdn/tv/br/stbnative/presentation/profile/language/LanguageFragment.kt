/*
 * Each of three buttons maps to a language code. A click reports Fail when that code is already
 * saved. Otherwise it saves the code under SELECTED_LANGUAGE between Loading and Success. States
 * pass through a shared flow that LanguageStateCollector reads while the view exists.
 */
package br.cdn.tv.br.stbnative.presentation.profile.language

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import br.cdn.tv.br.stbnative.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/** Chooses the app's language among pt, en and es. */
@AndroidEntryPoint
class LanguageFragment : Hilt_LanguageFragment() {
    @Inject
    lateinit var pref: SharedPreferences

    lateinit var binding: Binding
    /**
     * It has no replay, so states emitted before collection starts are lost. A buffer of two holds
     * both states a choice emits, Loading and Success, so tryEmit does not fail on them.
     */
    private val state = MutableSharedFlow<ViewState>(extraBufferCapacity = 2)

    class Binding(val root: View) {
        val loadingView: ProgressBar = root.findViewById(R.id.loadingView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = Binding(inflater.inflate(R.layout.fragment_language, container, false))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection follows the view's lifecycle, so it stops when the view is destroyed, even if
        // the fragment lives on.
        viewLifecycleOwner.lifecycleScope.launch { state.collect(LanguageStateCollector(this@LanguageFragment)) }
        mapOf(R.id.languagePt to "pt", R.id.languageEn to "en", R.id.languageEs to "es").forEach { (id, code) ->
            view.findViewById<View>(id).setOnClickListener { choose(code) }
        }
        view.findViewById<View>(R.id.languagePt).requestFocus()
    }

    private fun choose(code: String) {
        // With nothing saved, pt counts as current, so choosing pt first reports Fail.
        if (pref.getString("SELECTED_LANGUAGE", "pt") == code) {
            state.tryEmit(ViewState.Fail)
        } else {
            state.tryEmit(ViewState.Loading)
            // apply writes to disk later, but reads through this pref already see the new value.
            pref.edit().putString("SELECTED_LANGUAGE", code).apply()
            state.tryEmit(ViewState.Success)
        }
    }
}
