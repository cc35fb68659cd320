/*
 * Runs one of three UI actions for the player fragment. Action 0 closes the drawer and restores
 * full opacity, and action 1 clears pendingFlag. Any other value handles a back press with a
 * press-again-to-exit check.
 */
package app.player

import android.os.Handler
import com.google.android.material.snackbar.Snackbar
import br.cdn.tv.br.stbnative.R
import kotlin.system.exitProcess

class MainRunnable(private val owner: PlayerFragment, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> { owner.mainActivity.closeDrawer(); owner.mainActivity.binding.contentFrame.alpha = 1f }
            1 -> owner.pendingFlag = false
            else -> {
                // A second press while pendingFlag is still true ends the process. The first press
                // sets the flag, and an action-1 runnable clears it 2000 ms later.
                if (!owner.mainActivity.isChildMenuVisible() || (if (owner.mainActivity.focusIndex == 0) !owner.mainActivity.isDrawerOpen() else true)) {
                    if (owner.pendingFlag) {
                        owner.requireActivity().finish()
                        exitProcess(-1)
                    } else {
                        owner.pendingFlag = true
                        Snackbar.make(owner.playerBinding.root, owner.getString(R.string.press_again), Snackbar.LENGTH_SHORT).show()
                        Handler().postDelayed(MainRunnable(owner, 1), 2000)
                    }
                } else owner.mainActivity.closeDrawer()
            }
        }
    }
}
