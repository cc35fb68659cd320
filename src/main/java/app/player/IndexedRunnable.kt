package app.player

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/** kind 19: renews the player's session now that its token is about to expire. */
class IndexedRunnable(private val kind: Int, private val target: Any, private val token: Any?) : Runnable {
    override fun run() {
        // Other kinds are ignored; with kind 19 the target must be a PlayerFragment, or the cast
        // throws.
        if (kind != 19) return
        val fragment = target as PlayerFragment
        // Runs in the fragment's lifecycle scope, so the renewal is cancelled when the fragment is
        // destroyed.
        fragment.lifecycleScope.launch { TokenRenewJob(0, fragment).run() }
    }
}
