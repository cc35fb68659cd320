package app.player.views

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

/** The clock of a guide timeline; its container holds the guide rows. */
class TimelineView(context: Context) : FrameLayout(context) {
    var active = false
    var clockMillis = 0L

    /**
     * Only stores the time; nothing is redrawn here.
     */
    fun updateClock(now: Long) {
        clockMillis = now
    }

    /**
     * The view is its own container, so guide rows are added straight to this FrameLayout.
     */
    fun timelineContainer(): ViewGroup = this

    companion object {
        const val REFRESH_MS = 60_000L
    }
}
