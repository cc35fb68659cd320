package app.player

import br.cdn.tv.br.stbnative.presentation.channel.PlayerViewModel
import br.cdn.tv.br.stbnative.presentation.channel.data.Epg
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.EpgLoader(
    viewModel: PlayerViewModel,
    channelId: String,
    epgDate: String,
    epgTime: String,
    epgKey: String
) {
    // Resets the guide to an empty Epg before the new channel loads, so stale entries are not
    // shown meanwhile.
    viewModel.o.value = Epg(0, emptyList(), 0)
    val result = async {
        GuideChannelCoroutine(viewModel, channelId, epgDate, epgTime, epgKey)
    }.await()
    // Collection suspends the caller until the guide flow completes.
    result.collect(EpgCollector(viewModel))
}
