/*
 * Builds an ExoPlayer for a title whose id, name and stream path arrive as intent extras, and adds
 * the stored session token to the stream URL. Each time playback starts playing, a listener posts
 * DispatchTask on the player view. collectPlaybackState runs in lifecycleScope alongside it.
 * player(), countdownView() and vodViewModel() expose private members to code outside the class.
 * closePlayback opens the fetched next title as a new activity before finishing this one, and
 * onDestroy cancels the timer and releases the player.
 */
package br.cdn.tv.br.stbnative.presentation.player

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.confirmemail.ui.ConfirmCountdownTimer
import app.playback.tasks.DispatchTask
import app.playback.tasks.collectPlaybackState
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.PrefUtil
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import com.google.android.material.progressindicator.CircularProgressIndicator
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/** Plays a VOD title and counts down to the next one near its end. */
@AndroidEntryPoint
class PlaybackActivity : Hilt_PlaybackActivity() {
    @Inject
    lateinit var pref: SharedPreferences

    private val viewModel: VodViewModel by viewModels()
    private lateinit var exoPlayer: ExoPlayer
    lateinit var playerView: PlayerView
    lateinit var circularProgressIndicator: CircularProgressIndicator
    lateinit var tvCountdown: TextView
    private lateinit var countdown: LinearLayout
    /**
     * Starts null; onDestroy cancels it only if it was set.
     */
    var countdownTimer: ConfirmCountdownTimer? = null
    var autoNextRequested = false
    /**
     * Stays 0 when the intent has no vodId extra.
     */
    var vodId = 0
    var currentVodName = ""
    var token = ""

    fun player(): ExoPlayer = exoPlayer

    fun countdownView(): View = countdown

    fun vodViewModel(): VodViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playback)
        supportActionBar?.hide()
        playerView = findViewById(R.id.playerView)
        circularProgressIndicator = findViewById(R.id.circularProgressIndicator)
        tvCountdown = findViewById(R.id.tvCountdown)
        countdown = findViewById(R.id.countdown)
        vodId = intent.getIntExtra("vodId", 0)
        currentVodName = intent.getStringExtra("vodName") ?: ""
        // With no stored userData, the token is empty.
        token = PrefUtil.getObjectFromSharedPreferences(pref, "userData", AuthRenewResponseDTO::class.java)?.token ?: ""
        // Falls back to an empty base when BASE_URL has no value.
        val baseUrl = Config(this, pref).get(PropertiesEnum.BASE_URL) ?: ""

        exoPlayer = ExoPlayer.Builder(this).build()
        playerView.player = exoPlayer
        exoPlayer.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // The end-of-title check runs every second while playing.
                if (isPlaying) playerView.post(DispatchTask(this@PlaybackActivity, 0))
            }
        })
        // The token is joined with &, so it reads as a query parameter only when the stream extra
        // already holds a ?. For example, base B and stream s?id=1 give Bs?id=1&t=token.
        exoPlayer.setMediaItem(MediaItem.fromUri("$baseUrl${intent.getStringExtra("stream")}&t=$token"))
        exoPlayer.prepare()
        // prepare starts loading, and playWhenReady begins playback once the player is ready. The
        // listener then sees playing become true and posts the first DispatchTask.
        exoPlayer.playWhenReady = true
        // The collection is tied to the activity's lifecycle and stops when it is destroyed.
        lifecycleScope.launch { collectPlaybackState() }
    }

    fun hideControls() {
        playerView.hideController()
    }

    /**
     * Stops the player first, then leaves through closePlayback, which may open the next title.
     */
    fun onPlaybackEnded() {
        stopPlayback()
        closePlayback()
    }

    fun stopPlayback() {
        exoPlayer.stop()
    }

    /** Closes the title, opening the next one when it was fetched. */
    fun closePlayback() {
        // next is read once here. If the fetch has not finished, the activity just finishes. The
        // new activity reads the token from preferences itself, so only id, title and stream are
        // passed.
        viewModel.next.value?.let {
            startActivity(
                Intent(this, PlaybackActivity::class.java)
                    .putExtra("vodId", it.id).putExtra("vodName", it.title).putExtra("stream", it.stream),
            )
        }
        // Finishes after starting the next title, so this one is not left beneath it.
        finish()
    }

    override fun onDestroy() {
        countdownTimer?.cancel()
        // After release the player must not be used again.
        exoPlayer.release()
        super.onDestroy()
    }
}
