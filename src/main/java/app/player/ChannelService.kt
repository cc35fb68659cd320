/*
 * Looks up a channel for an account over HTTP and turns every outcome into a ResourceSuccessError.
 * The init block builds one Retrofit client on OkHttp, with a network interceptor that sets the
 * User-Agent. findChannel sends requests through that client and maps each outcome to SUCCESS or
 * ERROR: success, a 400 or 422 with a detail field, a refused connection, or any other exception.
 */
package app.player

import android.util.Log
import br.cdn.tv.br.stbnative.presentation.channel.ChannelClient
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.ResourceSuccessError
import br.cdn.tv.br.stbnative.utils.Status
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import java.net.ConnectException
import kotlinx.coroutines.CancellationException
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ChannelService(config: Config) {
    val channelClient: ChannelClient

    init {
        // Retrofit's baseUrl throws IllegalArgumentException during construction if this URL's
        // path does not end in a slash.
        val baseurl = config.get(PropertiesEnum.BASE_URL)
        val client = OkHttpClient.Builder()
            .addNetworkInterceptor(UserAgentInterceptor())
            .build()
        val retrofitClient = Retrofit.Builder()
            .client(client)
            .baseUrl(baseurl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        this.channelClient = retrofitClient.create(ChannelClient::class.java)
    }

    /**
     * Only cancellation escapes; every other failure comes back as a Status.ERROR result, so
     * callers need only check status.
     */
    suspend fun findChannel(channel: String, accountId: Int): ResourceSuccessError<Channel> {
        return try {
            val result = channelClient.find(accountId, channel)
            // message() is the HTTP status text, not the response body.
            Log.i("ChannelService", "Status: ${result.code()}; Body: ${result.message()}")
            when {
                result.isSuccessful -> {
                    ResourceSuccessError(
                        data = result.body(),
                        msg = "Logado com sucesso!",
                        status = Status.SUCCESS
                    )
                }
                else -> {
                    Log.i("ChannelService", "${result.code()}")
                    when {
                        result.code() == 422 || result.code() == 400 -> {
                            // For 400 and 422 the error body is read as JSON and its "detail"
                            // value becomes the message; a non-JSON body or missing key throws,
                            // which the generic catch below turns into the unexpected-error
                            // result.
                            val jObjError = JSONObject(result.errorBody()!!.string())
                            ResourceSuccessError(msg = jObjError.get("detail").toString(), status = Status.ERROR)
                        }
                        else -> ResourceSuccessError(
                            msg = "Ocorreu um erro inesperado!",
                            status = Status.ERROR
                        )
                    }
                }
            }
        } catch (e: ConnectException) {
            // This catch comes before the general Exception catch, so a refused connection gets
            // its own message.
            ResourceSuccessError(msg = "Erro de conexão com o servidor!", status = Status.ERROR)
        } catch (e: CancellationException) {
            // A cancelled caller stays cancelled.
            throw e
        } catch (exception: Exception) {
            Log.i("ChannelService", exception.message.toString())
            ResourceSuccessError(msg = "Ocorreu um erro inesperado!", status = Status.ERROR)
        }
    }
}
