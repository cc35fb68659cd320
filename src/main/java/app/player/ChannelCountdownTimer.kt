/*
 * A CountDownTimer whose payload and behavior depend on kind. The dialog constructor always makes
 * kind 2 with an AlertDialog payload, and the other takes a ChannelDTO and the caller's kind.
 * Kinds 0 and 1 fade the owner's infoOverlay during the last second, then either play the channel
 * or hide the overlay. Kind 2 rewrites the error dialog's countdown message on each tick and
 * replays the current channel at the end.
 */
package app.player

import android.app.AlertDialog
import android.os.CountDownTimer
import android.view.View
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.mapper.toChannelData
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelDTO
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONException

// kind 0: loads the EPG and plays the channel; kind 1: fades out the info overlay;
// kind 2: counts down in the prompt dialog and reloads the channel when it ends.
class ChannelCountdownTimer private constructor(val kind: Int, val owner: PlayerFragment, val payload: Any, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    /**
     * Ten seconds in one-second ticks, so the message shows whole seconds left.
     */
    constructor(owner: PlayerFragment, dialog: AlertDialog) : this(2, owner, dialog, 10000L, 1000L)

    /**
     * Ticks every 100 ms, so the last-second fade moves in steps of about 0.1 alpha.
     */
    constructor(owner: PlayerFragment, channel: ChannelDTO, millisInFuture: Long, kind: Int) : this(kind, owner, channel, millisInFuture, 100L)

    override fun onFinish() {
        when (this.kind) {
            0 -> {
                val channel = this.payload as ChannelDTO
                try {
                    // Any of the three caught exceptions skips playChannel; only the JSON case
                    // prints a message instead of a stack trace.
                    channel.addEpg(this.owner.fetchEpg(channel))
                    val epg = channel.epg
                    epg!!.setCurrentProgram(0)
                    this.owner.playChannel(true, channel.toChannelData())
                } catch (e: JSONException) {
                    System.out.println("Can't get channel data!")
                } catch (e2: UnsupportedEncodingException) {
                    e2.printStackTrace()
                } catch (e3: NoSuchAlgorithmException) {
                    e3.printStackTrace()
                }
                return
            }
            1 -> {
                owner.infoOverlay!!.visibility = View.GONE
                // Alpha goes back to 1 after hiding, so the next showing starts opaque.
                owner.infoOverlay!!.alpha = 1.0f
                owner.infoOverlayFading = false
                return
            }
            else -> {
                // If the dialog was closed before the ten seconds ran out, nothing is replayed.
                if (owner.errorDialog != null && owner.errorDialog!!.isShowing) {
                    owner.released = false
                    owner.replayCurrentChannel()
                    (this.payload as AlertDialog).dismiss()
                }
                return
            }
        }
    }


    override fun onTick(millisUntilFinished: Long) {
        when (this.kind) {
            0 -> {
                // Alpha equals the milliseconds left divided by 1000, so 450 ms gives 0.45; before
                // the last second it is untouched.
                if (millisUntilFinished < 1000) {
                    owner.infoOverlay!!.alpha = millisUntilFinished.toFloat() / 1000.0f
                }
                return
            }
            1 -> {
                if (millisUntilFinished < 1000) {
                    owner.infoOverlay!!.alpha = millisUntilFinished.toFloat() / 1000.0f
                    val channel = this.payload as ChannelDTO
                    val epg = channel.epg
                    if (epg != null) {
                        // Kind 1 also resets the current program to index 0 on every tick of the
                        // last second when an EPG exists.
                        epg.setCurrentProgram(0)
                    }
                }
                return
            }
            else -> {
                // The message goes to owner.errorDialog, not the payload, and seconds are
                // truncated, so 9500 ms shows 9.
                val dialog: AlertDialog? = owner.errorDialog
                if (dialog != null) {
                    dialog.setMessage(
                        String.format(
                            Locale.getDefault(),
                            owner.getString(R.string.stream_ended_prompt),
                            *arrayOf<Any?>(
                                TimeUnit.MILLISECONDS.toSeconds(
                                    millisUntilFinished
                                )
                            )
                        )
                    )
                }

                return
            }
        }


    }
}
