/*
 * Starts a new ChannelCountdownTimer for the owner's dialog each time that dialog is shown.
 */
package app.player

import android.app.AlertDialog
import android.content.DialogInterface

class DialogShowListener(private val owner: PlayerFragment, private val dialog: AlertDialog) : DialogInterface.OnShowListener {
    override fun onShow(p0: DialogInterface) {
        ChannelCountdownTimer(owner, dialog).start()
    }
}
