/*
 * Starts playback of one resolved channel by reading and writing state on the PlayerFragment and
 * its view model, not by returning a result. Before invoke runs, the fragment needs baseUrl, token
 * and lazyInit set, since the media URL and data sources come from them. exoPlayer and exoView
 * must be usable right after initPlayer(). The parental branch reads parentalCode and rating and
 * may change them, so the outcome of a later call can depend on this one.
 */
package app.player

import android.app.AlertDialog
import android.graphics.Color
import android.net.Uri
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelDTO
import br.cdn.tv.br.stbnative.utils.ResourceSuccessError
import br.cdn.tv.br.stbnative.utils.loadDrawableFromUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import listeners.ViewClickListener

// Runs once the channel resource resolves:
//   1. skips if the CoroutineScope is no longer active;
//   2. requires the host activity to be resumed;
//   3. initPlayer(), starts the delayed task, sets artwork, padding and background for
//      audio-only channels, builds the HLS/DASH media item with Widevine DRM, attaches the
//      AnalyticsListener, and handles parental control;
//   4. persists the channel id in SharedPreferences.
class ChannelPlaybackSetup(
    private val fragment: PlayerFragment,
    private val resource: ResourceSuccessError<Channel>,
    private val channel: ChannelDTO,
    private val restart: Boolean,
) {
    operator fun invoke(scope: CoroutineScope) {
        // A cancelled scope ends the call before initPlayer(), so the player is left untouched.
        if (!scope.isActive) return
        // check's message lambda is inline, so its return leaves invoke: a host that is not yet
        // resumed exits silently instead of throwing IllegalStateException.
        check(fragment.mainActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) { return }

        fragment.initPlayer()
        val response = resource.data
        val aonly = response?.aonly
        DelayedTaskThread(fragment, 0).start()

        fragment.exoView.setUseArtwork(false)

        // A null response or a null aonly throws NullPointerException here, after the player was
        // already initialised.
        if (aonly!!) {
            // Converts 48dp to pixels, for example 48 × 2.0 density = 96 px of padding on every
            // side.
            val padding = (48 * fragment.resources.displayMetrics.density).toInt()
            fragment.exoView.setPadding(padding, padding, padding, padding)
            fragment.exoView.setArtworkDisplayMode(1)

            loadDrawableFromUrl(
                fragment.requireContext(),
                "${fragment.baseUrl}${channel.poster}",
                BackPressArtworkHandler(fragment, 1),
            )
        } else {
            // Always zero, which clears any padding left by an earlier audio-only channel.
            val padding = (0 * fragment.resources.displayMetrics.density).toInt()
            fragment.exoView.setPadding(padding, padding, padding, padding)
            fragment.exoView.setBackgroundColor(0)
        }

        // The restart flag passed to the constructor is copied onto the fragment's resumed state.
        fragment.resumed = restart
        // HLS is preferred, and DASH is used only when hls is null. If both are null, mediaUrl!!
        // below throws.
        val mediaUrl =
            response!!.hls ?: response.dash
        val token = fragment.token!!
        // The token is appended as the t parameter after an ampersand, so the stored path is used
        // as it stands.
        val uri = Uri.parse("${fragment.baseUrl}${mediaUrl!!}&t=$token")
        val mediaItem = MediaItem.fromUri(uri)
        // The content type is inferred from the URI path, for example .m3u8 gives HLS and .mpd
        // gives DASH. Any other type reaches the else branch and throws IllegalStateException.
        val type = Util.inferContentType(uri)
        val dataSourceFactory = fragment.lazyInit
        val drmMediaItem =
            when (type) {
                C.CONTENT_TYPE_HLS -> {
                    // The source factory is used only to read back the media item. That item
                    // carries the same Widevine multi-session DRM configuration as the DASH
                    // branch.
                    HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(
                            mediaItem.buildUpon()
                                .apply {
                                    setDrmConfiguration(
                                        MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                                            .setLicenseUri("")
                                            .setForceDefaultLicenseUri(false)
                                            .setMultiSession(true)
                                            .build(),
                                    )
                                }
                                .build(),
                        )
                        .mediaItem
                }
                C.CONTENT_TYPE_DASH -> {
                    DashMediaSource.Factory(DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory)
                        .createMediaSource(
                            mediaItem.buildUpon()
                                .apply {
                                    setDrmConfiguration(
                                        MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                                            .setLicenseUri("")
                                            .setForceDefaultLicenseUri(false)
                                            .setMultiSession(true)
                                            .build(),
                                    )
                                }
                                .build(),
                        )
                        .mediaItem
                }
                else -> error("Unsupported type: $type")
            }

        DefaultMediaSourceFactory(dataSourceFactory)
            .createMediaSource(drmMediaItem)
            .also { fragment.exoPlayer.setMediaSource(it) }

        fragment.exoPlayer.setMediaItem(drmMediaItem)
        // prepare() starts loading. setPlayWhenReady(true) makes playback begin as soon as enough
        // is buffered.
        fragment.exoPlayer.prepare()
        fragment.exoPlayer.setPlayWhenReady(true)
        // The listener receives the audio-only flag along with the fragment.
        fragment.exoPlayer.addAnalyticsListener(QualityLabelListener(fragment, aonly))

        fragment.currentChannelName = response.name
        fragment.mainActivity.setSearchQuery(fragment.currentChannelName)

        val channelName = fragment.currentChannelName
        // In hide mode, the EPG now/next for the channel is shown. If the user's rating limit is
        // above the channel's rating, the lock flow gets false and the mode changes to ask.
        if (fragment.parentalCode == "hide") {
            with(fragment.playerViewModel) { findChannel(currentChannelName).epg }.let(fragment::showCurrentAndNext)
            if (fragment.rating > fragment.playerViewModel.findChannel(fragment.playerViewModel.currentChannelName).rating) {
                fragment.playerViewModel.parentalLockFlow.tryEmit(false)
                fragment.parentalCode = "ask"
            }
        } else if (fragment.rating <= fragment.playerViewModel.findChannel(channelName).rating &&
            fragment.parentalCode == "ask"
        ) {
            // Playback stops until a PIN is entered.
            fragment.exoPlayer.stop()
            val passwordInput =
                EditText(fragment.requireContext()).apply {
                    setTextColor(Color.BLACK)
                    // Numeric-only entry, masked by the password transformation.
                    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    transformationMethod = PasswordTransformationMethod.getInstance()
                }
            val builder =
                AlertDialog.Builder(fragment.requireContext())
                    .apply {
                        setTitle(fragment.getString(R.string.parental))
                        setMessage("${fragment.getString(R.string.pinInput)} \n ")
                        setView(passwordInput)
                        setPositiveButton(fragment.getString(R.string.ok), PositiveClickListener())
                    }
            // A new dialog is built only when none is showing; a null errorDialog also counts as
            // not showing.
            if (fragment.errorDialog?.isShowing != true) {
                fragment.errorDialog = builder.create()
                fragment.errorDialog?.show()
                // Buttons exist only after show(). Replacing the button's click listener here
                // swaps out the builder's default handler, which would otherwise dismiss the
                // dialog on OK.
                fragment.errorDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener(
                    ViewClickListener(5, passwordInput, fragment),
                )
            }
        }

        // Saves the id under idLastChannel. apply() writes to disk asynchronously.
        fragment.playerViewModel.preferences.edit().putInt("idLastChannel", response.id).apply()
    }
}
