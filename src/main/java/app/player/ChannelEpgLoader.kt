/*
 * Fetches the current channel, attaches its EPG, starts playback and then schedules a row update.
 * The channel comes from CurrentChannelCoroutine run inside an async on the given scope, and it is
 * awaited before anything else runs.
 */
package app.player

import android.os.Handler

import app.home.rows.RowUpdateTask

import br.cdn.tv.br.stbnative.data.mapper.toChannelData
import br.cdn.tv.br.stbnative.data.mapper.toChannelDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ChannelEpgLoader(
    private val fragment: PlayerFragment,
    private val scope: CoroutineScope
) {
    suspend operator fun invoke(): Boolean {
        val currentChannelData: ChannelData = scope.async {
            suspendCoroutineUninterceptedOrReturn<Any?> { CurrentChannelCoroutine(fragment, null).invoke(this, it) } as ChannelData
        }
            .await()
        val channelData = currentChannelData.toChannelDTO()
        val epg = fragment.fetchEpg(channelData)
        channelData.addEpg(epg)
        val epgObj = channelData.epg!!
        // Points the EPG at its first program before the channel is converted back and played.
        epgObj.currentProgram = 0
        fragment.playChannel(true, channelData.toChannelData())
        // Returns whether the Handler accepted the task. The Handler is bound to the calling
        // thread's looper, so RowUpdateTask runs there 500 ms later.
        return Handler().postDelayed(
            RowUpdateTask(fragment, channelData, 8,  currentChannelData), 500L)
    }
}
