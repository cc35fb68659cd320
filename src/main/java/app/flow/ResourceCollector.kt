/*
 * A single FlowCollector whose behavior depends on the integer kind, which also decides how the
 * target is cast. Kind 0 stores a DRM license string in preferences. Kind 1 builds a
 * PlayerFragment carrying the serialized channel list and shows it from a coroutine. Kind 2
 * finishes the playback activity when the value is true, and kind 3 forwards an authentication
 * event. Every other kind forwards account data to the player view model.
 */
package app.flow

import android.os.Bundle
import android.util.Log
import br.cdn.tv.br.stbnative.data.model.LicenseData
import br.cdn.tv.br.stbnative.data.remote.responses.SelfAccount
import br.cdn.tv.br.stbnative.presentation.auth.LoginViewModel
import br.cdn.tv.br.stbnative.presentation.channel.PlayerViewModel
import br.cdn.tv.br.stbnative.presentation.drm.DrmViewModel
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity
import br.cdn.tv.br.stbnative.utils.Resource
import com.google.gson.Gson
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.channel.ui.ChannelHostFragment
import app.channel.ui.ShowChannelPlayerCoroutine
import app.player.PlayerFragment
import app.login.AuthUiEvent

class ResourceCollector<T>(
    private val target: Any,
    private val kind: Int
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The kind selects how the value and target are cast; a mismatched pairing throws
        // ClassCastException.
        when(kind){
            0 -> {
                when (val resource = value as Resource<*>) {
                    is Resource.Error -> {
                        // Error and Loading only log; the stored license is left unchanged.
                        Log.d("TAG", "License: Error")
                    }
                    is Resource.Loading -> {
                        Log.d("TAG", "License: Loading")
                    }
                    is Resource.Success -> {
                        val drm = resource.data as LicenseData?
                        (target as DrmViewModel).sharedPreferences.edit()
                            .putString("DRM_LICENSE", drm?.widevine ?: drm?.playready ?: "")
                            .apply()
                    }
                }
            }
            1 -> {
                val channelList = value as List<*>
                val gson = Gson()
                val bundle = Bundle().apply()
                {
                    // Gson serializes the whole list to JSON and stores it under the "channelList"
                    // argument key.
                    putString("channelList", gson.toJson(channelList))
                }
                (target as ChannelHostFragment).channelPlayerFragment = PlayerFragment()
                // Arguments are attached before the coroutine below shows the fragment.
                target.channelPlayerFragment!!.arguments = bundle
                // GlobalScope is not tied to the fragment's lifecycle, so this coroutine outlives
                // the fragment if it is destroyed.
                GlobalScope.launch()
                {
                    ShowChannelPlayerCoroutine(target)
                }
            }
            2 -> {
                // A false value does nothing.
                if(value as Boolean){
                    (target as PlaybackActivity).finish()
                }
            }
            3 -> {
                (target as LoginViewModel).authEvent.value = value as AuthUiEvent
            }
            else -> {
                // Any kind above 3 is treated as a PlayerViewModel resource, emitting only
                // its data; tryEmit drops the value if the flow cannot accept it.
                value as Resource<*>
                (target as PlayerViewModel).accountFlow.tryEmit(value.data as SelfAccount?)
            }
        }
    }
}
