/*
 * Turns a list of categories into Leanback rows, or updates the player's channel display,
 * depending on the numeric kind given at construction. For kind 0, each CategoryDTO becomes a
 * ListRow whose presenter is chosen by its theme and is filled with its vods. Each row is posted
 * through the supplied Handler inside a RowPostTask tagged with the branch that built it. Any
 * other kind shows channel info on a PlayerFragment and then opens search on its activity with the
 * ChannelData name. All four fields are set once in the constructor and are read only by run.
 */
package app.home.rows

import android.os.Handler
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import br.cdn.tv.br.stbnative.data.remote.responses.CategoryDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.presentation.presenter.ListFragment
import app.player.PlayerFragment

/**
 * Runnable whose work is selected by [kind], using the captured values [target], [arg] and [extra].
 */
class RowUpdateTask : Runnable {
    /**
     * Only 0 selects the category-row branch; every other value, including negatives, selects the
     * channel branch.
     */
    val kind: Int
    val target: Any?
    val arg: Any?

    /**
     * kind picks the branch in run, and each branch casts target, arg and extra to fixed
     * types. A mismatch throws ClassCastException when run is called, not when the task is built.
     */
    constructor(target: Any?, arg: Any?, kind: Int, extra: Any?) {
        this.kind = kind
        this.target = target
        this.arg = arg
        this.extra = extra
    }

    override fun run() {
        when (this.kind) {
            0 -> {
                // An empty list posts nothing. Elements are cast one at a time, so a
                // non-CategoryDTO element throws after the earlier rows have already been posted.
                val categoryList = this.target as List<*>
                val fragment = this.arg as ListFragment
                val handler = this.extra as Handler
                // The index is used only to mark the first row, so only the first category's
                // presenter gets true. Example: themes [banner, watching, news] post tags 0, 1 and
                // 2, and only the banner presenter is flagged.
                for ((index, element) in categoryList.withIndex()) {
                    val categoryDTO = element as CategoryDTO
                    var row: ListRow
                    // The literal is on the left of ==, so a null theme falls through to the
                    // default branch instead of throwing.
                    if ("banner" == categoryDTO.theme) {
                        val adapter = ArrayObjectAdapter(BannerPresenter(index == 0, fragment.baseUrl))
                        for (vodDTO in categoryDTO.vods) {
                            adapter.add(vodDTO)
                        }
                        row = ListRow(HeaderItem(categoryDTO.title), adapter)
                        // The row is handed to the handler rather than added here. The third
                        // RowPostTask argument records the branch: 0 for banner, 1 for watching, 2
                        // for any other theme.
                        handler.post(RowPostTask(fragment, row, 0))
                    } else if ("watching" == categoryDTO.theme) {
                        val adapter = ArrayObjectAdapter(WatchingPresenter(index == 0, fragment.baseUrl))
                        for (vodDTO in categoryDTO.vods) {
                            adapter.add(vodDTO)
                        }
                        row = ListRow(HeaderItem(categoryDTO.title), adapter)
                        handler.post(RowPostTask(fragment, row, 1))
                    } else {
                        val cardPresenter =
                            DefaultPresenter(index == 0, fragment.baseUrl)
                        val adapter = ArrayObjectAdapter(cardPresenter)
                        for (vodDTO in categoryDTO.vods) {
                            adapter.add(vodDTO)
                        }
                        row = ListRow(HeaderItem(categoryDTO.title), adapter)
                        handler.post(RowPostTask(fragment, row, 2))
                    }
                }
            }
            else -> {
                // A null channel name throws when the search is shown.
                val channelDTO = this.arg as ChannelDTO
                // The extra cast happens after showChannelInfo, so a wrong extra type throws only
                // after the channel info has already been shown.
                val playerFragment = this.target as PlayerFragment
                playerFragment.showChannelInfo(channelDTO)
                val mainActivity = playerFragment.mainActivity
                mainActivity.showSearch((this.extra as ChannelData).name!!)
            }
        }
    }

    val extra: Any?
}
