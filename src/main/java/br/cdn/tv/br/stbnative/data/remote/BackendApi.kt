/*
 * Declares the backend's REST calls for Retrofit: login and renewal, channels, categories and
 * guide, the DRM license, account settings and the VOD catalogue. create builds the client from
 * the configured base URL, adds UserAgentInterceptor at network level, and uses Gson for JSON
 * bodies. Every call suspends and returns the raw Response, so callers check the status and the
 * body themselves.
 */
package br.cdn.tv.br.stbnative.data.remote

import app.player.UserAgentInterceptor
import br.cdn.tv.br.stbnative.data.model.EpgResponse
import br.cdn.tv.br.stbnative.data.model.LicenseData
import br.cdn.tv.br.stbnative.data.remote.responses.CategoryDTO
import br.cdn.tv.br.stbnative.data.remote.responses.SelfAccount
import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import br.cdn.tv.br.stbnative.presentation.auth.AuthDTO
import br.cdn.tv.br.stbnative.presentation.auth.AuthResponseDTO
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's endpoints; every call but login and renew carries the access token as `t`. */
interface BackendApi {
    @POST("auth/login")
    suspend fun login(@Body auth: AuthDTO): Response<AuthResponseDTO>

    /**
     * The map is sent as a JSON object, and the caller chooses its keys.
     */
    @POST("auth/renew")
    suspend fun renew(@Body body: Map<String, String>): Response<AuthRenewResponseDTO>

    @GET("channels")
    suspend fun channels(@Query("t") token: String): Response<List<ChannelData>>

    @GET("categories")
    suspend fun categories(@Query("t") token: String): Response<List<Categories>>

    /**
     * Retrofit URL-encodes guideId into the path; ChannelsRepository passes its provider here and
     * its profileId as t.
     */
    @GET("guide/{guideId}")
    suspend fun guide(
        @Path("guideId") guideId: String,
        @Query("t") token: String,
        @Query("start") start: String,
        @Query("end") end: String,
    ): Response<List<EpgResponse>>

    @GET("drm/license")
    suspend fun license(@Query("t") token: String): Response<LicenseData>

    @GET("account")
    suspend fun account(@Query("t") token: String): Response<SelfAccount>

    /**
     * Both account POSTs return Response<Unit>, so only the status code carries the outcome.
     */
    @POST("account/parpass")
    suspend fun changeParPass(@Query("t") token: String, @Body body: Map<String, String>): Response<Unit>

    @POST("account/email")
    suspend fun confirmEmail(@Query("t") token: String, @Body body: Map<String, String>): Response<Unit>

    @GET("vod")
    suspend fun vods(@Query("t") token: String): Response<List<VodSearchDTO>>

    @GET("vod/catalog")
    suspend fun catalog(@Query("t") token: String): Response<List<CategoryDTO>>

    /**
     * Retrofit URL-encodes q, so the raw typed text can be passed in.
     */
    @GET("vod/search")
    suspend fun search(@Query("t") token: String, @Query("q") query: String): Response<List<VodSearchDTO>>

    @GET("vod/{id}")
    suspend fun vod(@Path("id") id: Int, @Query("t") token: String): Response<VodSearchDTO>

    @GET("vod/{id}/next")
    suspend fun nextVod(@Path("id") id: Int, @Query("t") token: String): Response<VodSearchDTO>

    /**
     * Each create call builds its own OkHttpClient and Retrofit instance; the !! throws
     * NullPointerException when BASE_URL is missing.
     */
    companion object {
        /** A client for the configured BASE_URL (which ends with a slash). */
        fun create(config: Config): BackendApi = Retrofit.Builder()
            .client(OkHttpClient.Builder().addNetworkInterceptor(UserAgentInterceptor()).build())
            .baseUrl(config.get(PropertiesEnum.BASE_URL)!!)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(BackendApi::class.java)
    }
}
