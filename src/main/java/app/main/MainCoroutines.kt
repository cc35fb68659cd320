package app.main

import br.cdn.tv.br.stbnative.presentation.ChannelViewModel
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.PrefUtil

/** Loads the account's channels and categories with the access token [token]. */
suspend fun ChannelViewModel.channelSyncCoroutine(channelViewModel: ChannelViewModel, token: String) {
    // A failed or refused load yields null, which becomes an empty list, so the previous channels
    // are replaced, not kept.
    channelViewModel.channelListState.value = channelViewModel.channelsRepository.channels(token) ?: emptyList()
    // Categories are fetched after channels, one request at a time.
    channelViewModel.categoryListState.value = channelViewModel.channelsRepository.categories(token) ?: emptyList()
}

/** Checks the stored session in the background: a refused token raises the auth-failure flag. */
suspend fun MainActivity.backgroundStartCoroutine() {
    val session = PrefUtil.getObjectFromSharedPreferences(getSharedPrefs(), "userData", AuthRenewResponseDTO::class.java)
    // A network failure counts as not refused, because rejectsToken falls back to false; only a
    // 401 reply raises the flag.
    if (channelViewModel.channelsRepository.rejectsToken(session?.token ?: "")) {
        channelViewModel.authFailed.value = true
    }
}

/** Starts collecting the categories and the auth-failure flag for this activity. */
fun MainActivity.lifecycleStartCoroutine() {
    startCollecting()
}
