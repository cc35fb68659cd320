/*
 * Renews the auth token, then requests the par pass with the renewed token and passes the result
 * to ResourceCollector in mode 4.
 */
package app.player

import android.util.Log
import br.cdn.tv.br.stbnative.presentation.channel.PlayerViewModel
import br.cdn.tv.br.stbnative.utils.Resource
import app.flow.ResourceCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

suspend fun CoroutineScope.ParPassLoader(viewModel: PlayerViewModel, token: String) {
    async {
        runBlocking {
            // Only a Success emits to authRenew; Error and Loading leave its earlier value in
            // place.
            when (val response = viewModel.authRenewRepository.renewToken(token)) {
                is Resource.Error -> Log.d("TAG", "refreshToken: Error")
                is Resource.Loading -> Log.d("TAG", "refreshToken: Loading")
                is Resource.Success -> response.data.let { viewModel.authRenew.tryEmit(it) }
            }
        }
    }.await()
    // With no token in authRenew, the request is sent with an empty string.
    val authToken = viewModel.authRenew.value?.token ?: ""
    viewModel.accountRepository.getParPass(authToken).collect(ResourceCollector(viewModel, 4))
}
