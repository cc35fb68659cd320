package app.search

import android.os.Build
import android.view.View
import android.widget.EditText
import androidx.annotation.RequiresApi

object SearchInputCompat {
    /** Keeps autofill off the search box once results are listed, so focus moves straight to them. */
    @RequiresApi(Build.VERSION_CODES.O)
    fun configure(input: EditText) {
        input.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
    }
}
