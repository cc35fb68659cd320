/*
 * Wraps the backend calls for session renewal and sign-in. renewAuth posts the refresh token and
 * turns any response or exception into a ResourceSuccessError with a Portuguese message;
 * renewToken narrows that result to a Resource. handleApiCallFlow runs any sign-in call inside a
 * flow that emits a loading event, then exactly one outcome event.
 */
package app.login

import android.content.Context
import android.content.SharedPreferences
import br.cdn.tv.br.stbnative.data.remote.BackendApi
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.Resource
import br.cdn.tv.br.stbnative.utils.ResourceSuccessError
import br.cdn.tv.br.stbnative.utils.Status
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import org.json.JSONObject
import retrofit2.Response

/** Sign-in and session renewal against the backend. */
class AuthRenewRepository(context: Context, prefs: SharedPreferences) {
    /**
     * Built once per repository, from a Config of its own over the given context and preferences.
     */
    val api = BackendApi.create(Config(context, prefs))

    /** A new access token for the refresh token [rtoken]. */
    suspend fun renewAuth(rtoken: String): ResourceSuccessError<AuthRenewResponseDTO> = try {
        val result = api.renew(mapOf("rtoken" to rtoken))
        when {
            result.isSuccessful -> ResourceSuccessError(data = result.body(), msg = "Sessão renovada", status = Status.SUCCESS)
            // For 400 and 422 the message is the error body's "detail" field. A missing body or
            // non-JSON body throws, and that exception falls to the generic catch, which returns
            // the unexpected-error message.
            result.code() == 422 || result.code() == 400 ->
                ResourceSuccessError(msg = JSONObject(result.errorBody()!!.string()).get("detail").toString(), status = Status.ERROR)
            else -> ResourceSuccessError(msg = "Ocorreu um erro inesperado!", status = Status.ERROR)
        }
    } catch (e: ConnectException) {
        // ConnectException is caught before Exception because it is the narrower type; otherwise
        // the connection message would never be chosen.
        ResourceSuccessError(msg = "Erro de conexão com o servidor!", status = Status.ERROR)
    } catch (e: Exception) {
        ResourceSuccessError(msg = "Ocorreu um erro inesperado!", status = Status.ERROR)
    }

    suspend fun renewToken(rtoken: String): Resource<AuthRenewResponseDTO> {
        val result = renewAuth(rtoken)
        // A success with a null body still becomes an Error. A null message turns into the text
        // "null" through toString.
        return if (result.status == Status.SUCCESS && result.data != null) Resource.Success(result.data)
        else Resource.Error(result.message.toString())
    }

    /** Runs a sign-in call and turns its outcome into the form's events. */
    fun <T> handleApiCallFlow(block: suspend () -> Response<T>): Flow<AuthUiEvent> = flow {
        emit(UiEventLoading)
        // Exceptions thrown by block reach the catch below. SocketTimeoutException is tested
        // before IOException because it is a subclass of it.
        val response = block()
        emit(
            when {
                response.isSuccessful -> UiEventSuccess(response.body())
                // Codes 500 and up are server errors; any other non-success code, such as 401 or
                // 404, counts as invalid.
                response.code() >= 500 -> UiEventServerError
                else -> UiEventInvalid
            },
        )
    }.catch { e ->
        emit(
            when (e) {
                is SocketTimeoutException -> UiEventTimeout
                is IOException -> UiEventNoNetwork
                else -> UiEventServerError
            },
        )
    }
}
