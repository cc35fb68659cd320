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
 * Runnable whose work is selected by [_kind], using the captured values [_target], [_arg] and [android].
 */
class RowUpdateTask : Runnable {
    val _kind: Int
    val _target: Any?
    val _arg: Any?

    /**
     * _kind picks the branch in run, and each branch casts _target, _arg and android to fixed
     * types. A mismatch throws ClassCastException when run is called, not when the task is built.
     */
    constructor(_target: Any?, _arg: Any?, _kind: Int, arg: Any?) {
        this._kind = _kind
        this._target = _target
        this._arg = _arg
        this.android = arg
    }

    override fun run() {
        when (this._kind) {
            0 -> {
                val categoryList = this._target as List<*>
                val fragment = this._arg as ListFragment
                val handler = this.android as Handler
                // Each category becomes its own row, posted to the handler as its own task, so
                // rows reach the fragment one at a time in list order.
                for ((index, element) in categoryList.withIndex()) {
                    val categoryDTO = element as CategoryDTO
                    var row: ListRow
                    // The theme picks the presenter and the RowPostTask kind: banner is 0,
                    // watching is 1, and anything else, including a null theme, is 2.
                    if ("banner" == categoryDTO.theme) {
                        // index == 0 is true only for the first category, so only the first row's
                        // presenter gets true.
                        val adapter = ArrayObjectAdapter(BannerPresenter(index == 0, fragment.baseUrl))
                        for (vodDTO in categoryDTO.vods) {
                            adapter.add(vodDTO)
                        }
                        row = ListRow(HeaderItem(categoryDTO.title), adapter)
                        handler.post(RowPostTask(fragment, row, 0))
                    } else if ("watching" == categoryDTO.theme) {
                        val adapter1 = ArrayObjectAdapter(WatchingPresenter(index == 0, fragment.baseUrl))
                        for (vodDTO1 in categoryDTO.vods) {
                            adapter1.add(vodDTO1)
                        }
                        row = ListRow(HeaderItem(categoryDTO.title), adapter1)
                        handler.post(RowPostTask(fragment, row, 1))
                    } else {
                        val cardPresenter =
                            DefaultPresenter(index == 0, fragment.baseUrl)
                        val adapter2 = ArrayObjectAdapter(cardPresenter)
                        for (vodDTO2 in categoryDTO.vods) {
                            adapter2.add(vodDTO2)
                        }
                        row = ListRow(HeaderItem(categoryDTO.title), adapter2)
                        handler.post(RowPostTask(fragment, row, 2))
                    }
                }
            }
            else -> {
                // selectedIndex is read but not used here. A null channel name throws when the
                // search is shown.
                val channelDTO = this._arg as ChannelDTO
                val playerFragment = this._target as PlayerFragment
                playerFragment.showChannelInfo(channelDTO)
                val mainActivity = playerFragment.mainActivity
                val selectedIndex = playerFragment.selectedIndex
                mainActivity.showSearch((this.android as ChannelData).name!!)
            }
        }
    }

    val android: Any?
}
