package app.home.rows

import android.os.Handler
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.preload.BasePreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.room.QueryInterceptorDatabase
import br.cdn.tv.br.stbnative.data.remote.responses.CategoryDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.presentation.presenter.ListFragment
import app.player.PlayerFragment
import collections.BindArgsList
import concurrent.AsyncTransform
import concurrent.ResultFuture
import concurrent.SourceFuture

/**
 * Runnable whose work is selected by [_kind], using the captured values [_target], [_arg] and [android].
 */
class RowUpdateTask : Runnable {
    val _kind: Int
    val _target: Any?
    val _arg: Any?

    constructor(database: QueryInterceptorDatabase?, sql: String?, bindArgs: BindArgsList?) {
        // Kind 7 stores its arguments in a different order: the bind args go in _target and the
        // database in _arg. Kind 7 in run reads them back in that order.
        this._kind = 7
        this._target = bindArgs
        this._arg = database
        this.android = sql
    }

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
            1 -> {
                Util.a(
                    this._target as ResultFuture,
                    this._arg as Runnable, this.android,
                )
            }
            2 -> {
                Util.c(
                    this._target as SourceFuture,
                    this._arg as ResultFuture, this.android as AsyncTransform,
                )
            }
            3 -> {
                AudioRendererEventListener.EventDispatcher.h(
                    this._target as AudioRendererEventListener.EventDispatcher,
                    this._arg as Format,
                    this.android as DecoderReuseEvaluation,
                )
            }
            4 -> {
                DrmSessionEventListener.EventDispatcher.e(
                    this._target as DrmSessionEventListener.EventDispatcher,
                    this._arg as DrmSessionEventListener, this.android as Exception,
                )
            }
            5 -> {
                BasePreloadManager.d(
                    this._target as BasePreloadManager<*>,
                    this._arg as PreloadException, this.android as MediaSource,
                )
            }
            6 -> {
                QueryInterceptorDatabase.g(
                    this._target as QueryInterceptorDatabase,
                    this._arg as String, this.android as Array<Any?>,
                )
            }
            // Kind 7 is set only by the first constructor. It reads the database from _arg and the
            // SQL from android.
            7 -> {
                QueryInterceptorDatabase.d(
                    this._arg as QueryInterceptorDatabase,
                    this.android as String, this._target as List<*>,
                )
            }
            else -> {
                // selectedIndex is read but not used here. A null channel name throws when the
                // search is shown.
                val channelDTO = this._arg as ChannelDTO
                val playerFragment = this._target as PlayerFragment
                playerFragment.showChannelInfo(channelDTO)
                val mainActivity = playerFragment.mainActivity
                val selectedIndex = playerFragment.channelViewModel().selectedIndex
                mainActivity.showSearch((this.android as ChannelData).name!!)
            }
        }
    }

    val android: Any?
}
