/*
 * Turns ISO date-time text with an offset into a Date, returning null for null or unparsable
 * input. Each call builds a fresh SimpleDateFormat fixed to Locale.ROOT.
 */
package br.cdn.tv.br.stbnative.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Common {
    companion object {
        /** Parses the guide's "yyyy-MM-dd'T'HH:mm:ssXXX" times; null when absent or unparsable. */
        fun getDateFromString(value: String?): Date? {
            if (value == null) return null
            return try {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT).parse(value)
            } catch (e: ParseException) {
                null
            }
        }
    }
}
