/*
 * Holds one helper that applies a language code to formatting and to a context's resources.
 */
package br.cdn.tv.br.stbnative.presentation.profile.language

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {
    /** Makes [language] the default locale and the locale of [context]'s resources. */
    fun applyLocale(context: Context, language: String) {
        val locale = Locale(language)
        Locale.setDefault(locale)
        // A copy keeps the other settings and changes only the locale. Resources loaded after the
        // update use it.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
