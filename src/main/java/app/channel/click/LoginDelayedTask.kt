package app.channel.click

import android.view.View
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity

/** kind 22: three seconds into a sign-in, a form still loading gets its button back. */
class LoginDelayedTask(private val activity: LoginActivity, private val kind: Int) : Runnable {
    override fun run() {
        // Any other kind does nothing; the button comes back only while the progress is still
        // visible.
        if (kind == 22 && activity.binding.progress.visibility == View.VISIBLE) {
            activity.binding.button.visibility = View.VISIBLE
        }
    }
}
