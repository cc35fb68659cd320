package br.cdn.tv.br.stbnative.data.repository

import br.cdn.tv.br.stbnative.data.remote.BackendApi
import br.cdn.tv.br.stbnative.data.remote.responses.SelfAccount
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/**
 * Holds its own BackendApi; every failure is turned into an Error or false, never thrown.
 */
class AccountRepository(config: Config) {
    private val api = BackendApi.create(config)

    /** The viewer's account, whose parpass is the adult password's hash. */
    fun getParPass(token: String): Flow<Resource<SelfAccount>> = flow {
        val response = api.account(token)
        // body()!! throws on a successful reply with no body, and the catch below turns that into
        // an Error with its message. An HTTP error carries its status as text, for example "401".
        emit(if (response.isSuccessful) Resource.Success(response.body()!!) else Resource.Error("${response.code()}"))
    }.catch { emit(Resource.Error(it.message.toString())) }

    /** True when the backend stored the new adult password. */
    suspend fun changePassword(newPass: String, accessToken: String): Boolean =
        runCatching { api.changeParPass(accessToken, mapOf("password" to newPass)).isSuccessful }.getOrDefault(false)

    /** True when the backend sent the confirmation to [email]. */
    suspend fun confirmEmail(email: String, accessToken: String): Boolean =
        runCatching { api.confirmEmail(accessToken, mapOf("email" to email)).isSuccessful }.getOrDefault(false)
}
