package app.main

import android.view.View
import br.cdn.tv.br.stbnative.presentation.MainActivity

/** Records which menu control ([index]) holds the focus. */
class IndexedFocusListener(private val activity: MainActivity, private val index: Int) : View.OnFocusChangeListener {
    /**
     * Only a gain of focus is recorded; losing it leaves focusIndex on the last control.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) activity.focusIndex = index
    }
}
