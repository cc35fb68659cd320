/*
 * Inflates a message layout showing the loading text. In a coroutine tied to the view's lifecycle,
 * it reads the stored token, runs the channel sync and passes the first channel-list state to a
 * ResourceCollector.
 */
package app.channel.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.flow.ResourceCollector
import app.main.channelSyncCoroutine
import app.player.PlayerFragment
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.PrefUtil
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

/** Shown when the session could not be renewed: loads the channel list with the stored token, then shows the player. */
class ChannelHostFragment : Fragment() {
    /**
     * Null until set elsewhere; ShowChannelPlayerCoroutine dereferences it with !!, so it must be
     * set before that runs.
     */
    var channelPlayerFragment: PlayerFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_message, container, false).apply {
            findViewById<android.widget.TextView>(R.id.messageView).setText(R.string.loading)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as MainActivity
        // With no stored user data, or no token in it, an empty string is passed on as the token.
        val token = PrefUtil.getObjectFromSharedPreferences(activity.getSharedPrefs(), "userData", AuthRenewResponseDTO::class.java)?.token ?: ""
        // The view's lifecycle scope cancels this work when the view is destroyed, not only when
        // the fragment is.
        viewLifecycleOwner.lifecycleScope.launch {
            activity.channelViewModel.channelSyncCoroutine(activity.channelViewModel, token)
            // take(1) collects only the first value the flow emits and then ends the collection.
            activity.channelViewModel.channelListState.take(1).collect(ResourceCollector(this@ChannelHostFragment, 1))
        }
    }
}
