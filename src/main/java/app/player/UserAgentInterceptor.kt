/*
 * Gives every outgoing request exactly one fixed User-Agent header. OkHttp matches header names
 * case-insensitively, so the removal drops any existing one first.
 */
package app.player

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.removeHeader("user-agent")
        builder.addHeader("User-Agent", "boxplayer-stb/1.6.1")
        return chain.proceed(builder.build())
    }
}
