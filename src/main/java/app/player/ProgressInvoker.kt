/*
 * Action 0 shows the progress bar, replays the current channel and hides the overlay; any other
 * action sets released to true.
 */
package app.player

import android.view.View

class ProgressInvoker(private val owner: PlayerFragment, private val action: Int) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> {
                owner.playerBinding.progressBar.visibility = View.VISIBLE
                owner.replayCurrentChannel()
                owner.hideOverlay()
            }
            else -> owner.released = true
        }
    }
}
