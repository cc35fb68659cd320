package br.com.cdntv.presentation.item

import android.content.Context
import android.widget.FrameLayout

/** A programme card of a guide row. */
class ProgramGuideItemView(context: Context) : FrameLayout(context) {
    var slot: Slot? = null

    /** The programme's time slot; refresh() recomputes how much of it has passed. */
    class Slot(val startMillis: Long, val endMillis: Long) {
        /**
         * Stays 0 until refresh() is called.
         */
        var progress = 0f

        fun refresh() {
            val now = System.currentTimeMillis()
            // Clamped to 0 before the start and 1 after the end; 30 minutes into a 60-minute slot
            // gives 0.5.
            progress = ((now - startMillis).toFloat() / (endMillis - startMillis)).coerceIn(0f, 1f)
        }
    }
}
