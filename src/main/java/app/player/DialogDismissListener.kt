package app.player

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.view.View

class DialogDismissListener(private val owner: PlayerFragment, private val dialog: AlertDialog) : DialogInterface.OnDismissListener {

    override fun onDismiss(p0: DialogInterface) {
        owner.playerBinding.progressBar.visibility = View.VISIBLE
        // The countdown started with the dialog stops with it.
        owner.errorDialogTimer?.cancel()
        owner.released = false
        val cm = owner.requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting
        // Offline always shows the dialog again. Online, channelLoaded (set by a failed channel
        // lookup) shows it once more and is cleared; after a player error the reload goes on alone.
        if (isConnected) {
            if (owner.channelLoaded) {
                owner.channelLoaded = false
            } else return
        }
        owner.showErrorDialog()
    }
}
