package br.cdn.tv.br.stbnative.presentation.channel

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.login.AuthRenewRepository
import app.player.EpgLoader
import app.player.ParPassLoader
import br.cdn.tv.br.stbnative.data.mapper.toChannelDTO
import br.cdn.tv.br.stbnative.data.remote.responses.SelfAccount
import br.cdn.tv.br.stbnative.data.repository.AccountRepository
import br.cdn.tv.br.stbnative.data.repository.ChannelsRepository
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.presentation.channel.data.Epg
import br.cdn.tv.br.stbnative.utils.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The player's state: the shown category's channels, the guide, the session and the indices. */
class PlayerViewModel(
    @JvmField val preferences: SharedPreferences,
    @JvmField val channelsRepository: ChannelsRepository,
    val authRenewRepository: AuthRenewRepository,
    val accountRepository: AccountRepository,
) : ViewModel() {
    /** The category name and its channels. */
    @JvmField
    val channelListState = MutableStateFlow(Pair("", emptyList<ChannelData>()))

    /** The category and channels shown before the last category click. */
    val previousState = MutableStateFlow(Pair("", emptyList<ChannelData>()))
    /**
     * Empty until setCategories is called.
     */
    val categoryList = MutableStateFlow<List<Categories>>(emptyList())

    @JvmField
    val epgFlow = MutableStateFlow(Epg(0, emptyList(), 0))
    /**
     * Null until a renewal succeeds.
     */
    val authRenew = MutableStateFlow<AuthRenewResponseDTO?>(null)
    val accountFlow = MutableStateFlow<SelfAccount?>(null)

    /** The title of the channel menu. */
    val title = MutableStateFlow("")

    @JvmField
    var currentChannelIndex = 0

    @JvmField
    var selectedChannelIndex = 0
    var categoryIndex = 0

    @JvmField
    var currentChannelName = ""

    /** True while adult channels stay locked. */
    val parentalLockFlow = MutableStateFlow(true)
    /**
     * Eagerly starts mapping at once, even with no collector; its initial false matches the lock's
     * initial true.
     */
    val parentalUnlocked: StateFlow<Boolean> = parentalLockFlow.map { !it }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * The menu title follows the category name.
     */
    fun setChannels(name: String, channels: List<ChannelData>) {
        channelListState.value = Pair(name, channels)
        title.value = name
    }

    fun setCategories(categories: List<Categories>) {
        categoryList.value = categories
    }

    /** Loads the guide of [guideId] between [start] and [end] into epgFlow. */
    fun loadEpg(guideId: String, token: String, start: String, end: String) {
        // The guide loads on the IO dispatcher and is cancelled when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) { EpgLoader(this@PlayerViewModel, guideId, token, start, end) }
    }

    /** Renews the session with the refresh token, then reloads the account. */
    fun fetchToken(refreshToken: String) {
        // The renewal runs on the IO dispatcher, off the main thread.
        viewModelScope.launch(Dispatchers.IO) { ParPassLoader(this@PlayerViewModel, refreshToken) }
    }

    /**
     * Only a successful renewal replaces authRenew; a failure keeps the previous session.
     */
    suspend fun validateToken(refreshToken: String) {
        val response = authRenewRepository.renewToken(refreshToken)
        if (response is Resource.Success) authRenew.value = response.data
    }

    /** The channel at [index], or a blank one when the list has none there. */
    fun getChannel(index: Int): ChannelData =
        channelListState.value.second.getOrElse(index) { ChannelData(0, "", 0, "", "", 0, "", emptyList()) }

    /** The channel at [index] with the loaded guide. */
    fun getChannelDTO(index: Int): ChannelDTO = getChannel(index).toChannelDTO().apply { epg = epgFlow.value }

    /** The channel called [name], else the current one. */
    fun findChannel(name: String): ChannelData =
        channelListState.value.second.firstOrNull { it.name == name } ?: getChannel(currentChannelIndex)

    fun previousChannel() {
        val size = channelListState.value.second.size
        // Adding size before the modulo keeps the index non-negative: with 5 channels, 0 goes to
        // 4. An empty list leaves it unchanged.
        if (size > 0) currentChannelIndex = (currentChannelIndex - 1 + size) % size
    }

    fun nextChannel() {
        val size = channelListState.value.second.size
        // With 5 channels, index 4 wraps to 0; an empty list leaves the index unchanged.
        if (size > 0) currentChannelIndex = (currentChannelIndex + 1) % size
    }

    /**
     * Categories, session, account, title and parental lock are left as they are.
     */
    fun resetState() {
        channelListState.value = Pair("", emptyList())
        previousState.value = Pair("", emptyList())
        epgFlow.value = Epg(0, emptyList(), 0)
        currentChannelIndex = 0
        selectedChannelIndex = 0
        categoryIndex = 0
        currentChannelName = ""
    }
}
