package app.player

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.view.View

class DialogDismissListener(private val owner: PlayerFragment, private val dialog: AlertDialog) : DialogInterface.OnDismissListener {

    override fun onDismiss(p0: DialogInterface) {
        owner.playerBinding.progressBar.visibility = View.VISIBLE
        // This cancels a freshly created timer, not the one started on show.
        ChannelCountdownTimer(owner, dialog).cancel()
        owner.released = false
        val cm = owner.requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting
        // While online, a loaded channel only clears the flag and skips the error dialog; offline
        // always shows it.
        if (isConnected) {
            if (owner.channelLoaded) {
                owner.channelLoaded = false
            } else return
        }
        owner.showErrorDialog()
    }
}
