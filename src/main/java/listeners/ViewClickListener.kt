/*
 * Handles the OK click of the player's parental PIN dialog, and ignores every kind other than 5.
 * When the typed PIN's SHA-1 equals the fragment's parpass, it dismisses the error dialog,
 * prepares the player and plays. Otherwise it empties the field and shows a wrong-password toast.
 */
package listeners

import android.view.View
import android.widget.EditText
import android.widget.Toast
import app.player.PlayerFragment
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.utils.sha1

/** kind 5: the parental PIN dialog's OK; the channel plays only when the PIN's hash is parpass. */
class ViewClickListener(private val kind: Int, private val input: EditText, private val fragment: PlayerFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind != 5) return
        if (input.text.toString().sha1() == fragment.parpass) {
            fragment.errorDialog?.dismiss()
            fragment.exoPlayer.prepare()
            fragment.exoPlayer.play()
        } else {
            input.setText("")
            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.adult_password_wrong_not_found), Toast.LENGTH_SHORT).show()
        }
    }
}
