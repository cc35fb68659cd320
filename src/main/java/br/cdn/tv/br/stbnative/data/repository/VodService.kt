/*
 * Fetches the VOD catalogue, the full list, search results, single titles and the next title. Each
 * call reads the session token from preferences at that moment. All of them go through call, which
 * turns a success into a result carrying the body. A failed status or a thrown Exception becomes
 * an error result, so no Exception escapes to the caller.
 */
package br.cdn.tv.br.stbnative.data.repository

import android.content.SharedPreferences
import br.cdn.tv.br.stbnative.data.remote.BackendApi
import br.cdn.tv.br.stbnative.data.remote.responses.CategoryDTO
import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.PrefUtil
import br.cdn.tv.br.stbnative.utils.ResourceSuccessError
import br.cdn.tv.br.stbnative.utils.Status
import retrofit2.Response

/** The VOD catalogue, with the access token of the stored session. */
class VodService(config: Config, private val prefs: SharedPreferences) {
    /**
     * Each service instance holds its own Retrofit client.
     */
    private val api = BackendApi.create(config)

    /**
     * Read on every call, so a renewed token is picked up without rebuilding the service; with no
     * stored session the token is empty.
     */
    private fun token(): String =
        PrefUtil.getObjectFromSharedPreferences(prefs, "userData", AuthRenewResponseDTO::class.java)?.token ?: ""

    private suspend fun <T> call(block: suspend () -> Response<T>): ResourceSuccessError<T> = try {
        val response = block()
        // A success may still carry a null body, which is passed through as is; a 500 reply
        // becomes an error with message "500".
        if (response.isSuccessful) ResourceSuccessError.success(response.body())
        else ResourceSuccessError.error("${response.code()}", null, Status.ERROR)
    } catch (e: Exception) {
        // A null exception message becomes the text "null".
        ResourceSuccessError.error(e.message.toString(), null, Status.ERROR)
    }

    suspend fun loadCatalog(): ResourceSuccessError<List<CategoryDTO>> = call { api.catalog(token()) }

    suspend fun all(): ResourceSuccessError<List<VodSearchDTO>> = call { api.vods(token()) }

    suspend fun search(query: String): ResourceSuccessError<List<VodSearchDTO>> = call { api.search(token(), query) }

    suspend fun detail(id: Int): ResourceSuccessError<VodSearchDTO> = call { api.vod(id, token()) }

    /** The title after [id]; an error with 404 when [id] is the last one. */
    suspend fun next(id: Int): ResourceSuccessError<VodSearchDTO> = call { api.nextVod(id, token()) }
}
