/*
 * Starts a channel by building a ChannelService from the held Config and running a ChannelLoadJob
 * for the given fragment, data, view model and channel.
 */
package app.player

import br.cdn.tv.br.stbnative.presentation.channel.PlayerViewModel
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.utils.Config

/** Starts a channel with the channel service of [config]. */
class ConfigHolder(private val config: Config) {
    suspend fun startChannel(fragment: PlayerFragment, data: ChannelData?, model: PlayerViewModel, channel: ChannelDTO, rapidPress: Boolean) {
        // A new ChannelService is built on every call, and rapidPress goes to the job unchanged.
        ChannelLoadJob(ChannelService(config), fragment, data, model, channel, rapidPress).run()
    }
}
