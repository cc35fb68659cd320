/*
 * Hosts the profile fragments in one container and swaps them through showScreen. ProfileFragment
 * calls showScreen for its menu entries.
 */
package br.cdn.tv.br.stbnative.presentation.profile

import android.content.SharedPreferences
import android.os.Bundle
import androidx.fragment.app.Fragment
import br.cdn.tv.br.stbnative.R
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** The profile screens, starting with ProfileFragment. */
@AndroidEntryPoint
class ProfileActivity : Hilt_ProfileActivity() {
    @Inject
    lateinit var pref: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        supportActionBar?.hide()
        // Runs only on a fresh start. After recreation the fragment manager restores the shown
        // fragment itself. The first screen stays off the back stack, so Back leaves the activity.
        if (savedInstanceState == null) showScreen(ProfileFragment(), false)
    }

    fun showScreen(fragment: Fragment, addToBackStack: Boolean = true) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.profileContainer, fragment)
        // By default each replaced screen is kept on the back stack, so Back returns to it.
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    fun showSnackBar(message: String) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
    }
}
