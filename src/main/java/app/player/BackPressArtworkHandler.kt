/*
 * Each instance runs one branch, fixed by kind, and acts only through the owning PlayerFragment
 * and its MainActivity. Kind 0 checks drawer, child-menu and focus state to choose between closing
 * the drawer, focusing the channel list, or reapplying the channel list and posting a delayed
 * MainRunnable. The last branch defers its check to a main-thread coroutine. Both list paths reset
 * categoryIndex to 0 only when the view model's channel list is non-empty.
 */
package app.player

import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import br.cdn.tv.br.stbnative.presentation.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.ContextUtils

// kind 0: back press while the channel drawer is involved; kind 1: sets the player artwork;
// any other kind: when called with true, closes the open drawer and refreshes the channel list.
class BackPressArtworkHandler(val owner: PlayerFragment, val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val activity = owner.mainActivity
                // Closes at once unless a channel change is in progress, the drawer is shut, or
                // the child menu is showing.
                if (owner.channelChanging || !activity.isDrawerOpen() || activity.isChildMenuVisible()) {
                    val binding = activity.binding
                    if (!binding.channelList.isFocused) {
                        // Example: with the drawer open, the child menu visible, focusIndex 2 and
                        // no channel change, this is false, so focus moves to the channel list
                        // instead.
                        val isSelection = owner.channelChanging || (activity.focusIndex <= 0 || binding.childMenu.visibility != View.VISIBLE || !activity.isDrawerOpen())
                        if (isSelection) {
                            PlayerFragment.applyChannelList(owner)
                            if (owner.playerViewModel.channelListState.value.second.isNotEmpty()) {
                                activity.categoryIndex = 0
                            }
                            // Handler() binds to the calling thread's looper, so the runnable runs
                            // there after 300 ms.
                            Handler().postDelayed(MainRunnable(owner, 2), 300L)
                        } else {
                            activity.focusChannelList()
                        }
                    } else {
                        activity.closeDrawer()
                    }
                } else {
                    activity.closeDrawer()
                }
                return
            }

            1 -> {
                val artworkDrawable = value as Drawable?
                if (artworkDrawable != null) {
                    owner.exoView.defaultArtwork = artworkDrawable
                } else {
                    // Without artwork, the existing default artwork stays and the background
                    // becomes transparent.
                    owner.exoView.setBackgroundColor(0)
                }
                return
            }
            else -> {
                // Null and false both skip the work.
                if (value as Boolean? == true) {
                    owner.lifecycleScope.launch(Dispatchers.Main) {
                        val activity = ContextUtils.getActivity(owner.context)
                        val mainActivity = activity as? MainActivity
                        // Drawer state is read when the coroutine runs, not when invoke was
                        // called.
                        if (mainActivity!!.binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                            PlayerFragment.applyChannelList(owner)
                            if (owner.playerViewModel.channelListState.value.second.isNotEmpty()) {
                                owner.mainActivity.categoryIndex = 0
                            }
                            owner.mainActivity.closeDrawer()
                        }
                    }
                }
                return
            }
        }
    }

}
