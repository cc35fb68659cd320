/*
 * Waits the given delay, then renews the auth token with the fragment's refresh token. On success
 * it stores the new token, economic flag and expiry, then schedules the next renewal through
 * refreshSession; failures are only logged.
 */
package app.player

import android.util.Log

import app.login.AuthRenewRepository

import br.cdn.tv.br.stbnative.utils.Status

import kotlinx.coroutines.delay

class TokenRenewJob(
    private val delayMillis: Long,
    private val fragment: PlayerFragment
) {
    suspend fun run() {
        delay(delayMillis)
        val context = fragment.requireContext()
        val dataPreference = fragment.getPref()
        val repository = AuthRenewRepository(context, dataPreference)
        val refresh = repository.renewAuth(fragment.refreshToken)
        val message = when (refresh.status) {
            Status.SUCCESS -> {
                val authTokenDTO = refresh.data
                // Lifetime is scaled by 1000 to milliseconds: a lifetime of 3600 gives 3,600,000
                // ms, so the next delay comes out at 360,000 ms.
                val lifetimeMillis = authTokenDTO?.lifetime?.times(1000)
                fragment.token = authTokenDTO?.token
                // Throws if the response carried no data or no economic value.
                fragment.economic = authTokenDTO?.economic!!
                fragment.expireTime = PlayerFragment.now().time + lifetimeMillis!!
                // Next renewal after a tenth of the remaining lifetime
                fragment.tokenRefreshDelay = (fragment.expireTime - PlayerFragment.now().time) / 10
                fragment.refreshSession(fragment.tokenRefreshDelay)
                "USER AGENT 1.6.1"
            }

            else -> "Não conseguiu renovar o token ${refresh.message}"
        }
        Log.i("PlayerFragment", message)
    }
}
