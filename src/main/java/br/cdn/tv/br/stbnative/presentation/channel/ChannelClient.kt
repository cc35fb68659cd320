package br.cdn.tv.br.stbnative.presentation.channel

import app.player.Channel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * find returns the raw Response, so callers can check the HTTP status.
 */
interface ChannelClient {
    /** The playback entry of channel [accountId], asked with the access token [channel]. */
    @GET("channel/{id}")
    suspend fun find(@Path("id") accountId: Int, @Query("t") channel: String): Response<Channel>
}
