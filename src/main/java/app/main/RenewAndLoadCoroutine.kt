/*
 * Renews auth with the given token. On success it syncs channels, stores the renewed user data,
 * records the first category's name and starts the background and lifecycle start-up coroutines.
 * On error it either calls init again or shows ChannelHostFragment, and any other status does
 * nothing.
 */
package app.main

import app.channel.ui.ChannelHostFragment
import app.login.AuthRenewRepository
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.utils.Status
import com.google.gson.GsonBuilder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

suspend fun MainActivity.renewAndLoad(token: String) {
    // A new AuthRenewRepository is built on each call from the application context and the shared
    // preferences.
    val response = AuthRenewRepository(applicationContext, getSharedPrefs()).renewAuth(token)

    when (response.status) {
        Status.SUCCESS -> {
            var categoriesList: Categories? = null
            // The sync is awaited, without blocking the main thread, before categoryListState is
            // read below, so the first category reflects the renewed token.
            channelViewModel.channelSyncCoroutine(channelViewModel, response.data!!.token)
            val sharedPrefEditor = getSharedPrefs().edit()
            sharedPrefEditor.putString("userData", GsonBuilder().create().toJson(response.data, AuthRenewResponseDTO::class.java))
            sharedPrefEditor.apply()

            if (channelViewModel.categoryListState.value?.isNotEmpty() == true) {
                categoriesList = channelViewModel.categoryListState.value?.get(0)
            }

            // categoryName is set to an empty string when categoryListState is null or empty.
            categoryName = categoriesList?.name ?: ""

            updateVodVisibility()

            // backgroundStartCoroutine runs in GlobalScope, so it is not cancelled with the
            // activity. lifecycleStartCoroutine is bound to the activity's lifecycle.
            GlobalScope.launch {
                backgroundStartCoroutine()
            }

            lifecycleScope.launch {
                lifecycleStartCoroutine()
            }
        }

        Status.ERROR -> {

            when (response.message) {
                // The generic error retries initialization a limited number of times
                "Ocorreu um erro inesperado!" -> {
                    // If channelIndex starts at 0, init runs again while it is 0, 1, 2 or 3, which
                    // is four more tries. When the message comes with channelIndex at 4,
                    // ChannelHostFragment is shown instead.
                    if (channelIndex <= 3) {
                        channelIndex += 1
                        init()
                    } else {
                        val childFragment = ChannelHostFragment()
                        showFragment(childFragment)
                    }
                }

                else -> {
                    // Any other error message, including null, goes straight to
                    // ChannelHostFragment without calling init again.
                    val childFragment = ChannelHostFragment()
                    showFragment(childFragment)
                }
            }

        }

        else -> {
        }
    }
}
