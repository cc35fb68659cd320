package br.cdn.tv.br.stbnative.data.repository

import br.cdn.tv.br.stbnative.data.model.EpgResponse
import br.cdn.tv.br.stbnative.data.model.LicenseData
import br.cdn.tv.br.stbnative.data.remote.BackendApi
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/**
 * Failures come back as null or false; only getLicense reports why. rejectsToken checks the token
 * by requesting the categories, and any reply but 401, or a failure, gives false.
 */
class ChannelsRepository(config: Config) {
    private val api = BackendApi.create(config)

    /** The guide of [provider] between [start] and [end] (epoch seconds); null when it can't be had. */
    fun getGuideChannel(provider: String, profileId: String, start: String, end: String): Flow<List<EpgResponse>?> =
        flow { emit(api.guide(provider, profileId, start, end).body()) }.catch { emit(null) }

    /** The account's channels, or null when the backend refuses. */
    suspend fun channels(token: String): List<ChannelData>? = runCatching { api.channels(token).body() }.getOrNull()

    /**
     * Like channels: Retrofit's body() is null on a non-2xx reply, so HTTP errors and exceptions
     * both give null.
     */
    suspend fun categories(token: String): List<Categories>? = runCatching { api.categories(token).body() }.getOrNull()

    fun getLicense(token: String): Flow<Resource<LicenseData>> = flow {
        // Loading is emitted first, so collectors see it before the reply or the error.
        emit(Resource.Loading())
        val response = api.license(token)
        // body()!! throws on an empty successful reply, and the catch turns that into an Error.
        emit(if (response.isSuccessful) Resource.Success(response.body()!!) else Resource.Error("${response.code()}"))
    }.catch { emit(Resource.Error(it.message.toString())) }

    /** True when the backend answers 401 to [token]. */
    suspend fun rejectsToken(token: String): Boolean = runCatching { api.categories(token).code() == 401 }.getOrDefault(false)
}
