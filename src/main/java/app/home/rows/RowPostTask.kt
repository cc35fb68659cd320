package app.home.rows

import androidx.leanback.widget.ListRow
import br.cdn.tv.br.stbnative.presentation.presenter.ListFragment

/** Adds a built row to the catalogue; [kind] is the row's theme (0 banner, 1 watching, 2 other). */
class RowPostTask(private val fragment: ListFragment, private val row: ListRow, val kind: Int) : Runnable {
    override fun run() {
        // kind is not read here; every row is added the same way.
        fragment.addRow(row)
    }
}
