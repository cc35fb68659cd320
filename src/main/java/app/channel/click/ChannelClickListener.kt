/*
 * Handles a click on a channel row. If the drawer is open at start and no channel change is
 * running, it shows the player, clears the EPG, starts the program collector and republishes the
 * current channels. Unless the "inProfile" preference is true, it then plays the channel with
 * freshly fetched EPG data. The channelChanging flag is set for the duration of that switch, so a
 * click that arrives meanwhile falls through to opening the drawer. After either branch, the row
 * is deselected and given focus.
 */
package app.channel.click

import android.view.View
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.mapper.toChannelDTO
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.presentation.channel.data.Epg
import app.player.PlayerFragment
import app.player.ProgramCollectorCoroutine
import kotlinx.coroutines.launch
import util.ContextUtils
import java.util.Locale

class ChannelClickListener(
    private val adapter: ChannelAdapter,
    private val position: Int,
    private val channel: ChannelData,
    private val holder: ChannelViewHolder)
    : View.OnClickListener{
    override fun onClick(v: View?) {
        adapter.clickListener?.let {
            // With the catalogue or search in its place, the player the menu was filled for is gone:
            // the live player comes back and plays the channel.
            val player = (it as PlayerFragment).takeIf { p -> p.isAdded } ?: it.mainActivity.showPlayer(channel)
            // This branch is entered only when both conditions hold; in every other case the
            // drawer is opened at its start.
            if (player.mainActivity.binding.drawerLayout.isDrawerOpen(GravityCompat.START) && !player.channelChanging) {
                player.ready = true
                player.playerShowStart()

                // The EPG flow is reset to an empty guide before the collector below starts
                // filling it.
                player.playerViewModel.epgFlow.tryEmit(Epg(0, emptyList(), 0))
                player.hideOverlay()

                // The collector runs in the player's lifecycleScope, so it is cancelled when that
                // lifecycle is destroyed.
                player.lifecycleScope.launch { app.player.ProgramCollectorCoroutine(player).collect() }
                player.mainActivity.pendingSelection = true

                player.playerViewModel.setChannels(player.categoryState?.name.orEmpty(),
                    player.mainActivity.currentChannels!!.value
                )

                // Set before playback begins and cleared only after playChannel returns, inside
                // the block below.
                player.channelChanging = true
                // A missing preference reads as false, so playback runs unless "inProfile" was
                // explicitly stored as true.
                if (!player.pref.getBoolean("inProfile", false)) {
                    player.pref.edit().putBoolean("inProfile", false).apply()
                    val mainActivity = ContextUtils.getActivity(player.context) as MainActivity?

                    mainActivity!!.setSearchQuery(channel.name)
                    (ContextUtils.getActivity(player.context) as MainActivity?)!!.toggleDrawer(false)
                    player.playerViewModel.selectedChannelIndex = position
                    player.playerViewModel.epgFlow.tryEmit(Epg(0, emptyList(), 0))
                    // The DTO starts with an empty guide, gets the fetched programs added, and
                    // then points at program 0.
                    val ch = channel.toChannelDTO()
                    ch.epg = Epg(0, emptyList(), 0)
                    ch.addEpg(player.fetchEpg(ch))
                    ch.epg?.currentProgram = 0
                    player.pageLabel = player.getString(R.string.tv_guide).uppercase(Locale.ROOT)
                    player.playChannel(rapidPress = true, channel)
                    player.channelChanging = false
                }
                val categoryChannels = Pair(
                    player.categoryState?.name.orEmpty(),
                    player.playerViewModel.channelListState.value.second
                )
                // ready was set true above, so the current category and channels are always kept
                // here.
                if (player.ready) {
                    player.categoryChannels = categoryChannels
                }
                player.mainActivity.setSearchQuery(channel.name ?: "")
                player.mainActivity.closeDrawer()
                // Once a category has been selected, DPAD_CENTER opens the drawer too.
                player.mainActivity.overlayKeyEnabled = player.selectedIndex >= 0
            } else {
                player.mainActivity.openDrawerAtStart()
            }
        }
        // This runs even when no click listener is set.
        holder.itemView.isSelected = false
        holder.itemView.requestFocus()
    }
}
