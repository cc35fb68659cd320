/*
 * Forwards leanback item clicks to the fragment's optional onItemClicked with the item and its
 * row, dropping both view holders; a null callback makes it a no-op.
 */
package rows

import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import br.cdn.tv.br.stbnative.presentation.presenter.ListFragment

/** Hands a clicked card to the fragment's onItemClicked. */
class ItemClickListener(private val fragment: ListFragment) : OnItemViewClickedListener {
    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        fragment.onItemClicked?.invoke(item, row)
    }
}
