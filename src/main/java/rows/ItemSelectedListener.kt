/*
 * Forwards leanback item selection to the fragment's optional onItemSelected, passing only the
 * item. The row and holders are dropped, and a null callback makes it a no-op.
 */
package rows

import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import br.cdn.tv.br.stbnative.presentation.presenter.ListFragment

/** Hands a selected card to the fragment's onItemSelected. */
class ItemSelectedListener(private val fragment: ListFragment) : OnItemViewSelectedListener {
    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        fragment.onItemSelected?.invoke(item)
    }
}
