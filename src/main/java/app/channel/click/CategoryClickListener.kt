/*
 * Switches the player to the clicked category. The click is handled only when the adapter's
 * listener is set, and that listener is cast to PlayerFragment. The handler saves the currently
 * shown title and channel list to previousState and reloads categories. It then keeps only the
 * channels tagged with this category's id and pushes that list to both the view model and the
 * activity before showing the category.
 */
package app.channel.click

import android.view.View
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import app.player.PlayerFragment

class CategoryClickListener(
    private val adapter: CategoryListener,
    private val position: Int,
    private val category: Categories,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.listener?.let {
            val player = it as PlayerFragment
            player.pref.edit().putString("categoryName", category.name).apply()
            val activity = player.mainActivity
            activity.pendingSelection = false
            player.ready = false

            // Save previous state
            val prevChannels = player.playerViewModel.channelListState.value.second
            val prevTitle = player.playerViewModel.channelListState.value.first
            // The pair is captured before loadCategories, so it holds the list that was shown
            // before the switch.
            player.playerViewModel.previousState.tryEmit(Pair(prevTitle, prevChannels))

            // Load new state
            player.loadCategories()
            player.categoryState = category

            // Filter channels
            val newChannels = player.playerViewModel.channelListState.value.second
                .filter { ch -> ch.categories.any { cc -> cc == category.id.toLong() } }

            // If the category name is null, the name of the first category is used,
            // or an empty string.
            player.playerViewModel.setChannels(category.name ?: player.playerViewModel.categoryList.value.firstOrNull()?.name.orEmpty(), newChannels)
            activity.setChannels(category.name ?: "", newChannels)

            // Refresh UI
            activity.showCategory(category, position, newChannels, player)
            // ChannelClickListener enables the overlay key only when this index is 0 or more.
            player.selectedIndex = position
            activity.pendingTitle = player.categoryState!!.name
            if(category.name.isNotEmpty()){
                player.pref.edit().putString("categoryName", category.name).apply()
            }
        }
    }
}
