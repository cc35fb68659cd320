package app.main

import android.view.KeyEvent
import android.view.View
import br.cdn.tv.br.stbnative.presentation.MainActivity

/** kind 0: DPAD_LEFT on a channel row moves the focus back to the categories. */
class ChannelClickListener(private val activity: MainActivity, private val kind: Int) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-down is consumed; the key-up and every other key return false and go on to
        // normal handling.
        if (kind == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event?.action == KeyEvent.ACTION_DOWN) {
            activity.binding.categoryGrid.requestFocus()
            return true
        }
        return false
    }
}
