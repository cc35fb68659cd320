/*
 * Resolves a configuration value by key name. A string stored in SharedPreferences wins; otherwise
 * config.properties is loaded from the assets afresh on each lookup and its entry is returned, or
 * null.
 */
package br.cdn.tv.br.stbnative.utils

import android.content.Context
import android.content.SharedPreferences
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import java.util.Properties

/** Reads assets/config.properties; a stored preference with the key's name takes precedence. */
class Config(private val context: Context, private val prefs: SharedPreferences) {

    fun get(key: PropertiesEnum): String? {
        prefs.getString(key.name, null)?.let { return it }
        val properties = Properties()
        context.assets.open("config.properties").use { properties.load(it) }
        return properties.getProperty(key.name)
    }
}
