/*
 * Runs one countdown for one of three receivers, chosen by the constructor, which fixes the
 * duration and tick interval and records a case id that onTick and onFinish switch on before
 * casting the stored receiver back. Case 0 publishes the remaining seconds to the view model and
 * re-enables resending at the end. Case 1 fills a circular progress indicator over ten seconds,
 * then stops and closes playback. Case 2 does nothing per tick and, on finish, ends channel input
 * on the fragment.
 */
package app.confirmemail.ui

import android.os.CountDownTimer
import android.view.View
import app.player.PlayerFragment
import br.cdn.tv.br.stbnative.presentation.compose.confirmEmail.EmailConfirmViewModel
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity
import java.util.concurrent.TimeUnit

class ConfirmCountdownTimer : CountDownTimer {

    /**
     * Each constructor pairs this id with a receiver of matching type, so the casts in onTick and
     * onFinish hold.
     */
    private val caseId: Int
    private val receiver: Any

    ///caso 0
    constructor(viewModel: EmailConfirmViewModel) : super(2 * 60 * 1000, 1000) {
        // Two minutes, ticking once per second.
        this.caseId = 0
        this.receiver = viewModel
    }

    /////caso 1
    constructor(activity: PlaybackActivity) : super(10 * 1000, 100) {
        // Ten seconds, ticking every 100 ms so the progress ring moves smoothly.
        this.caseId = 1
        this.receiver = activity
    }

    //caso 2
    constructor(fragment: PlayerFragment, millisInFuture: Long) : super(millisInFuture, 100) {
        // The caller chooses the duration; ticks are ignored for this case.
        this.caseId = 2
        this.receiver = fragment
    }

    override fun onTick(millisUntilFinished: Long) {
        when (caseId) {
            0 -> {
                // Lógica exclusiva para EmailConfirmViewModel
                val emailViewModel = receiver as EmailConfirmViewModel
                // Truncates, so 59,999 ms left shows as 59.
                val timeRemaining = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                emailViewModel.countdownText.value = if (timeRemaining >= 0) {
                    String.format("%02d", timeRemaining)
                } else {
                    String.format("%02d", 0)
                }
            }

            1 -> {
                // Lógica exclusiva para PlaybackActivity
                val totalRawMillis = 10 * 1000
                // With 7,500 ms left: (10000 - 7500) / 10000 * 100 = 25.
                val percentWatched =
                    ((totalRawMillis - millisUntilFinished).toDouble() / totalRawMillis.toDouble()) * 100
                val progress = percentWatched.toInt()
                val playbackActivity = receiver as PlaybackActivity
                playbackActivity.circularProgressIndicator.progress = progress
            }

            else -> {
            }
        }
    }

    override fun onFinish() {
        when (caseId) {
            0 -> {
                val emailViewModel = receiver as EmailConfirmViewModel
                emailViewModel.canResend.value = true
                emailViewModel.isCountingDown.value = false
                // Empty text leaves nothing to show between the resend label and the seconds
                // suffix.
                emailViewModel.countdownText.value = ""
            }

            1 -> {
                val playbackActivity = receiver as PlaybackActivity
                // CountDownTimer calls onFinish instead of a final onTick at zero, so the ring is
                // set to full here.
                playbackActivity.circularProgressIndicator.progress = 100
                (playbackActivity.countdownView() as View).visibility = View.GONE
                // Playback is stopped before the activity is closed.
                playbackActivity.stopPlayback()
                playbackActivity.closePlayback()
            }

            else -> {
                val playerFragment = receiver as PlayerFragment
                // A player replaced while the entry ran has no screen left to end it on.
                if (playerFragment.isAdded) playerFragment.endChannelInput()
            }
        }
    }
}
