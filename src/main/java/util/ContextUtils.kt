package util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ContextUtils {
    /** The activity behind [context], unwrapping Hilt's and other context wrappers. */
    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        var current = context
        // Stops at the first Activity; a base that is not a wrapper, or null, gives null.
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
