/*
 * Fills the profile menu once its view exists. It shows the stored user name and opens three
 * sub-screens through the host's showScreen, so each goes on the back stack. The e-mail
 * confirmation entry instead swaps the activity's whole content for a Compose screen.
 */
package br.cdn.tv.br.stbnative.presentation.profile

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.compose.setContent
import app.confirmemail.ui.EmailConfirmScreen
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.profile.about.AboutFragment
import br.cdn.tv.br.stbnative.presentation.profile.language.LanguageFragment
import br.cdn.tv.br.stbnative.presentation.profile.restrictAccess.AdultPasswordFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** The profile's menu: about, language, adult password and e-mail confirmation. */
@AndroidEntryPoint
class ProfileFragment : Hilt_ProfileFragment() {
    @Inject
    lateinit var pref: SharedPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be ProfileActivity, or this cast throws.
        val activity = requireActivity() as ProfileActivity
        // Shows an empty name when userName is not stored.
        view.findViewById<TextView>(R.id.userName).text = pref.getString("userName", "")
        view.findViewById<View>(R.id.aboutButton).setOnClickListener { activity.showScreen(AboutFragment()) }
        view.findViewById<View>(R.id.languageButton).setOnClickListener { activity.showScreen(LanguageFragment()) }
        view.findViewById<View>(R.id.adultPasswordButton).setOnClickListener { activity.showScreen(AdultPasswordFragment()) }
        // setContent replaces the activity's whole view, fragment container included, and pushes
        // nothing on the back stack.
        view.findViewById<View>(R.id.confirmEmailButton).setOnClickListener { activity.setContent { EmailConfirmScreen() } }
        // Gives first focus to the About entry.
        view.findViewById<View>(R.id.aboutButton).requestFocus()
    }
}
