/*
 * Runs one of several UI jobs chosen by kind. Kind 0 polls playback to show an end-of-video
 * countdown, kind 1 refreshes a program-guide clock and its cards, kind 4 runs another Runnable at
 * background priority, and kind 6 refreshes a detail screen. Kinds 0, 1 and 6 repost this same
 * instance, so one object keeps looping; kind 0 loops only while the player is playing. Kind 4
 * runs once, and any other kind does nothing.
 */
package app.playback.tasks

import android.os.Process
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.confirmemail.ui.ConfirmCountdownTimer
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity
import br.com.cdntv.presentation.item.ProgramGuideItemView
import kotlinx.coroutines.launch

/**
 * Runnable whose work is selected by [kind], acting on [target].
 */
class DispatchTask(
    val target: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as PlaybackActivity
                val p = activity.player()
                val totalDuration = p.getDuration()
                val fixedOffset = 5000L
                // remainingTime is an end point shortened by 5000 ms. Example: a duration of 60000
                // gives 55000.
                val remainingTime = totalDuration - fixedOffset
                val currentPosition = p.currentPosition

                // A position under 3000 ms cancels any running timer and hides the countdown, but
                // it leaves autoNextRequested unchanged.
                if (currentPosition < 3000) {
                    activity.countdownTimer?.cancel()
                    activity.countdownView().visibility = View.GONE
                }

                // Shows the countdown once, between 9 and 10.5 seconds before the shortened end.
                if (!activity.autoNextRequested) {
                    // With remainingTime at 55000, isNearEnd needs a position of at least 44500
                    // and isInWindow needs at most 46000. This 1500 ms window is wider than the
                    // 1000 ms polling interval.
                    val isNearEnd = (remainingTime - currentPosition) <= 10500 && currentPosition > 0
                    val isInWindow = (remainingTime - currentPosition) >= 9000

                    val isCurrentlyShowing = activity.countdownView().visibility == View.VISIBLE

                    if (isNearEnd && isInWindow && !isCurrentlyShowing) {
                        // The flag is set before fetching, so later ticks skip this block while it
                        // stays true.
                        activity.autoNextRequested = true
                        activity.vodViewModel().fetch(
                            activity.vodId, activity.currentVodName, activity.token,
                        )
                        val isLast = activity.vodViewModel().isLast.value
                        // When isLast holds, the countdown text is replaced with a string resource
                        // before the view is shown.
                        if (isLast) {
                            activity.tvCountdown.text = activity.getString(2132082852)
                        }

                        activity.countdownView().visibility = View.VISIBLE
                        activity.countdownView().requestFocus()

                        // Start the countdown timer
                        activity.countdownTimer = ConfirmCountdownTimer(activity)
                        activity.countdownTimer?.start()
                    }
                }

                if (p.isPlaying) {
                    // The loop stops at the first tick on which the player is not playing.
                    activity.playerView.postDelayed(this, 1000)
                }

                // Playback reached the full duration
                if (currentPosition >= (remainingTime + fixedOffset)) {
                    activity.circularProgressIndicator.progress = 100
                    activity.countdownView().visibility = View.GONE
                    activity.hideControls()
                    activity.onPlaybackEnded()
                }
            }
            1 -> {
                val clock = target as app.player.views.TimelineView
                val now = System.currentTimeMillis()
                clock.updateClock(now)

                // The clock is updated and the task reposted whether or not the view is active;
                // only the card scan depends on active.
                if (clock.active) {
                    val guideFrame = clock.timelineContainer() as ViewGroup
                    val childCount = guideFrame.childCount

                    for (i in 0 until childCount) {
                        val row = guideFrame.getChildAt(i)
                        if (row != null) {
                            val programGrid = row.findViewById<RecyclerView>(R.id.programs)
                            if (programGrid != null) {
                                // RecyclerView childCount counts only attached child views, so
                                // only cards currently laid out are visited.
                                val programCount = programGrid.childCount

                                for (j in 0 until programCount) {
                                    val card = programGrid.getChildAt(j)
                                    if (card is ProgramGuideItemView) {
                                        val slot = card.slot
                                        if (slot != null) {
                                            // ended is computed from the same now passed to
                                            // updateClock and before refresh. A card stays
                                            // activated while now <= endMillis; for example,
                                            // endMillis 1000 and now 1000 stays activated.
                                            val ended = now > slot.endMillis
                                            slot.refresh()
                                            card.isActivated = !ended
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                clock.handler.postDelayed(this, app.player.views.TimelineView.REFRESH_MS)
            }
            4 -> {
                // This lowers the priority of whichever thread runs this task, and the priority
                // remains after target returns.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                (target as Runnable).run()
            }
            6 -> {
                val activity = target as DetailActivity
                // The coroutine is launched in the activity's lifecycleScope. The repost below is
                // immediate, so refreshes start every 5000 ms regardless of how long each one
                // takes, and they can overlap.
                activity.lifecycleScope.launch {
                    activity.refreshDetails()
                }
                activity.refreshHandler.postDelayed(this, 5000)
            }
        }
    }
}
