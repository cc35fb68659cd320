/*
 * Shows the VOD title named by the vodId extra, filling the title, description and poster from
 * VodService.detail. Pressing play starts PlaybackActivity with the title's id, name and stream.
 * Refreshing begins by posting DispatchTask kind 6 to a main-looper handler. onDestroy empties
 * that handler.
 */
package br.cdn.tv.br.stbnative.presentation

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.playback.tasks.DispatchTask
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import br.cdn.tv.br.stbnative.data.repository.VodService
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import coil.load
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** A VOD title's detail, refreshed every five seconds; play opens PlaybackActivity. */
@AndroidEntryPoint
class DetailActivity : Hilt_DetailActivity() {
    @Inject
    lateinit var pref: SharedPreferences

    /**
     * Main-looper handler, so its tasks run on the UI thread; onDestroy empties it.
     */
    val refreshHandler = Handler(Looper.getMainLooper())
    private lateinit var vodService: VodService
    /**
     * Empty until onCreate reads BASE_URL; poster paths are appended to it.
     */
    private var baseUrl = ""
    /**
     * Null until the first successful detail load, so play does nothing until then.
     */
    private var vod: VodSearchDTO? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        supportActionBar?.hide()
        // pref is usable only after super.onCreate, where Hilt injects it.
        val config = Config(this, pref)
        baseUrl = config.get(PropertiesEnum.BASE_URL) ?: ""
        vodService = VodService(config, pref)
        findViewById<Button>(R.id.playButton).apply {
            setOnClickListener {
                vod?.let {
                    startActivity(
                        Intent(this@DetailActivity, PlaybackActivity::class.java)
                            .putExtra("vodId", it.id).putExtra("vodName", it.title).putExtra("stream", it.stream),
                    )
                }
            }
            // The play button starts focused, so the first select press plays.
            requestFocus()
        }
        // The posted task runs after onCreate returns, on the main thread.
        refreshHandler.post(DispatchTask(this, 6))
    }

    /**
     * Updates views, so it must run on the main thread.
     */
    suspend fun refreshDetails() {
        // A missing vodId extra gives 0, which is requested as is.
        val response = vodService.detail(intent.getIntExtra("vodId", 0))
        // An error or a null body leaves both the screen and vod unchanged.
        val detail = response.data ?: return
        vod = detail
        findViewById<TextView>(R.id.title).text = detail.title
        findViewById<TextView>(R.id.description).text = detail.description
        // The poster path is appended to the base URL, so base "b/" and poster "p.jpg" load
        // "b/p.jpg"; a null poster leaves the image as it was.
        detail.poster?.let { findViewById<ImageView>(R.id.poster).load(baseUrl + it) }
    }

    override fun onDestroy() {
        // Passing null removes every pending callback and message, so no refresh runs after the
        // activity is gone.
        refreshHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
