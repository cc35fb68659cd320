/*
 * Loads the guide for one channel into the player view model. It clears epgFlow first, then awaits
 * GuideChannelCoroutine for a flow of guide responses and collects it with EpgCollector.
 */
package app.player

import br.cdn.tv.br.stbnative.presentation.channel.PlayerViewModel
import br.cdn.tv.br.stbnative.presentation.channel.data.Epg
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import br.cdn.tv.br.stbnative.data.model.EpgResponse
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun CoroutineScope.EpgLoader(
    viewModel: PlayerViewModel,
    channelId: String,
    epgDate: String,
    epgTime: String,
    epgKey: String
) {
    // The reset clears the previous channel's guide before the new one arrives.
    viewModel.epgFlow.value = Epg(0, emptyList(), 0)
    val result = async {
        suspendCoroutineUninterceptedOrReturn<Any?> { GuideChannelCoroutine(viewModel, channelId, epgDate, epgTime, epgKey, null).invoke(this, it) }
    }.await() as Flow<List<EpgResponse>?>
    result.collect(EpgCollector(viewModel))
}
