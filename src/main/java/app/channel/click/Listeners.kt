package app.channel.click

import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData

/** Shows a category's channels in the menu. */
interface ViewActionListener {
    /**
     * [clickListener] is the one that receives the clicks on the channels being shown.
     */
    fun showCategory(category: Categories, position: Int, channels: List<ChannelData>, clickListener: OnChannelClickListener)
}

/** Receives the remote's keys. */
interface KeyEventListener

/** Receives the clicks of the channel menu's channels. */
interface OnChannelClickListener
