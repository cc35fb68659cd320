package app.player

import android.util.Log

import br.cdn.tv.br.stbnative.presentation.channel.PlayerViewModel
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.utils.Status

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChannelLoadJob(
    private val repository: ChannelService,
    private val fragment: PlayerFragment,
    private val channel: ChannelData?,
    private val viewModel: PlayerViewModel,
    private val dto: ChannelDTO,
    private val playWhenReady: Boolean
) {
    suspend fun run() {
        // Throws if no token is set, so a session must exist before loading.
        val token = fragment.token!!
        // Without an explicit channel, use the current one or else the first of the list
        val channelId = if (channel == null) {
            // With no current channel, this needs a loaded, non-empty channel list whose first
            // item is a ChannelData; otherwise it throws.
            fragment.currentChannel?.id ?: (viewModel.channelListState.value.second!![0] as ChannelData).id
        } else {
            channel.id
        }
        val res = repository.findChannel(token, channelId)
        when (res.status) {
            // Playback setup touches views, so it runs on the main thread; the lookup above stays
            // on the caller's dispatcher.
            Status.SUCCESS -> withContext(Dispatchers.Main) {
                ChannelPlaybackSetup(fragment, res, dto, playWhenReady)(this)
            }
            // The error dialog touches the player and views, so this branch runs on the main thread too.
            else -> withContext(Dispatchers.Main) {
                Log.i("PlayerFragment", res.message.toString())
                // A failed lookup schedules a session refresh and marks loading done so the
                // fragment is not left waiting.
                fragment.refreshSession(fragment.tokenRefreshDelay)
                fragment.channelLoaded = true
                // No dialog once the fragment has been released.
                if (!fragment.released) {
                    fragment.showErrorDialog()
                }
            }
        }
    }
}
