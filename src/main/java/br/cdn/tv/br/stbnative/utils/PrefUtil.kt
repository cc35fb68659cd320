package br.cdn.tv.br.stbnative.utils

import android.content.SharedPreferences
import com.google.gson.Gson

object PrefUtil {
    /** The object stored as JSON under [key], or null when absent or unreadable. */
    @JvmStatic
    fun <T> getObjectFromSharedPreferences(prefs: SharedPreferences, key: String, type: Class<T>): T? {
        val json = prefs.getString(key, null) ?: return null
        // Malformed JSON gives null instead of throwing.
        return runCatching { Gson().fromJson(json, type) }.getOrNull()
    }
}
