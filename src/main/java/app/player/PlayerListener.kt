/*
 * Reacts to player events for PlayerFragment. Errors open an error dialog unless the fragment is
 * released, and state changes drive the progress bar, the player view's visibility and whether the
 * screen stays on.
 */
package app.player

import android.util.Log
import android.view.View

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class PlayerListener(private val fragment: PlayerFragment) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        try {
            // Exceptions from showing the dialog are printed and swallowed, so they do not
            // propagate out of the player callback.
            if (!fragment.released) {
                fragment.showErrorDialog()
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
        // state 2 is buffering, state 3 is ready
        if (state == 2) {
            fragment.progressBar.visibility = View.VISIBLE
        } else {
            fragment.progressBar.visibility = View.GONE
        }

        if (playWhenReady && state == 3) {
            fragment.exoPlayer.isLoading

            fragment.exoView.hideController()
            // The first ready state only marks playback as started; channel info is shown from the
            // second one on.
            if (fragment.hasStarted) {
                fragment.showChannelInfo(fragment.currentChannel)
                fragment.exoView.visibility = View.VISIBLE
                fragment.exoView.keepScreenOn = true
            } else {
                fragment.hasStarted = true
                fragment.exoView.visibility = View.VISIBLE
                fragment.exoView.keepScreenOn = true
            }
        } else if (playWhenReady) {
            // Playing but not ready, such as while buffering, lets the screen sleep.
            fragment.exoView.keepScreenOn = false
        } else {
            // Paused: the screen may sleep again.
            fragment.exoView.keepScreenOn = false
            Log.i("PlayerFragment", "State Changed")
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }
}
