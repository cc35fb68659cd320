package app.channel.ui

import br.cdn.tv.br.stbnative.presentation.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Puts the host's prepared player in the activity's content. */
suspend fun ShowChannelPlayerCoroutine(fragment: ChannelHostFragment) {
    // Runs on the main thread; without a MainActivity the player is neither read nor shown.
    withContext(Dispatchers.Main) {
        (fragment.activity as? MainActivity)?.showFragment(fragment.channelPlayerFragment!!)
    }
}
