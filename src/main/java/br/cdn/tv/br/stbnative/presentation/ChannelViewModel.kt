package br.cdn.tv.br.stbnative.presentation

import androidx.lifecycle.ViewModel
import br.cdn.tv.br.stbnative.data.repository.ChannelsRepository
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import kotlinx.coroutines.flow.MutableStateFlow

/** The account's channels and categories, as last synced. */
class ChannelViewModel(val channelsRepository: ChannelsRepository) : ViewModel() {
    /**
     * Both lists start empty, so observers see an empty list before the first sync and after a
     * failed one.
     */
    val channelListState = MutableStateFlow<List<ChannelData>>(emptyList())
    val categoryListState = MutableStateFlow<List<Categories>>(emptyList())

    /** Raised when the backend refuses the session's token. */
    val authFailed = MutableStateFlow(false)
}
