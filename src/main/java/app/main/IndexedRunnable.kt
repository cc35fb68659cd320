package app.main

import br.cdn.tv.br.stbnative.presentation.MainActivity

/** kind 1: gives the channel list the focus once it has been laid out. */
class IndexedRunnable(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        // Any other kind does nothing; the channel list only takes focus when posted with kind 1.
        if (kind == 1) activity.binding.channelList.requestFocus()
    }
}
