/*
 * Swaps the profile button's background between the focus drawable and the background it had when
 * this listener was built. It also records the profile button as focus index 1 in the activity.
 */
package app.main

import android.graphics.drawable.Drawable
import android.view.View
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.databinding.ActivityMainBinding

/** The profile button shows [background] while focused. */
class ProfileFocusListener(
    private val activity: MainActivity,
    private val background: Drawable?,
    private val binding: ActivityMainBinding,
) : View.OnFocusChangeListener {
    /**
     * Captured once at construction, so a later change to the button's background is undone when
     * focus leaves.
     */
    private val normalBackground = binding.profileButton.background

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        binding.profileButton.background = if (hasFocus) background else normalBackground
        // Losing focus leaves focusIndex as it was.
        if (hasFocus) activity.focusIndex = 1
    }
}
