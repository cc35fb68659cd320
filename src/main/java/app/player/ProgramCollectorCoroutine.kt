package app.player

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.channel.data.Epg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

class ProgramCollectorCoroutine(val owner: PlayerFragment) {
    suspend fun collect() {
        storedFlowCollector(owner.playerViewModel.epgFlow)
    }

    // On every program update, stores it on the current channel and shows the channel info on the main thread
    private suspend fun storedFlowCollector(flow: Flow<Epg?>) {
        // collectLatest cancels an unfinished UI update when a newer program arrives, so only the
        // latest one is shown.
        flow.collectLatest { epg ->
            withContext(Dispatchers.Main) {
                owner.pageLabel = owner.getString(R.string.label_program_info)
                // With no current channel the program is dropped, but the info is still shown.
                owner.currentChannel?.epg = epg
                owner.showChannelInfo(owner.currentChannel)
            }
        }
    }
}
