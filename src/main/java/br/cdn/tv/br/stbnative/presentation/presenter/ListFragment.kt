/*
 * Shows a vertical list of card rows on a leanback rows screen. A single adapter is built at
 * construction and only attached to the view in onViewCreated, so rows added earlier still appear.
 * Map rows use cards that need the base URL, which is read from the arguments in onCreate.
 */
package br.cdn.tv.br.stbnative.presentation.presenter

import android.os.Bundle
import android.view.View
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import br.cdn.tv.br.stbnative.R
import rows.BaseRowsFragment
import rows.CardPresenter
import rows.CustomListRowPresenter
import rows.HeaderPresenter
import rows.ItemClickListener
import rows.ItemSelectedListener

class ListFragment : BaseRowsFragment() {

    /**
     * Empty when the arguments hold no baseUrl; addRow(Map) reads it, so that overload fails if
     * called before onCreate.
     */
    lateinit var baseUrl: String
    var onItemSelected: ((data: Any?) -> Unit)? = null
    var onItemClicked: ((data: Any?, row: Any?) -> Unit)? = null

    private val rowsAdapter: ArrayObjectAdapter

    init {
        val presenter = CustomListRowPresenter(0).apply {
            headerPresenter = HeaderPresenter()
            shadowEnabled = false
            selectEffectEnabled = false
            enableChildRoundedCorners(false)
        }
        rowsAdapter = ArrayObjectAdapter(presenter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseUrl = arguments?.getString("baseUrl") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listeners are given this fragment; the two callback fields above are not invoked in
        // this file.
        adapter = rowsAdapter
        onItemViewSelectedListener = ItemSelectedListener(this)
        onItemViewClickedListener = ItemClickListener(this)
    }

    /** Adds a row built elsewhere, such as a catalogue row. */
    fun addRow(row: ListRow) {
        rowsAdapter.add(row)
    }

    fun addRow(listData: Map<*,*>) {
        // Para cada bloco do seu map, cria um novo adapter...
        val section = ArrayObjectAdapter(CardPresenter(baseUrl)).apply {
            // Keys are ignored: each value becomes one card, in the map's iteration order, and
            // every such row gets the same movies title.
            listData.entries.forEach { add(it.value) }
        }

        // Cria o header com o título fixo de filmes
        val header = HeaderItem(getString(R.string.movies))

        // Adiciona ao rowsAdapter principal
        rowsAdapter.add(ListRow(header, section))
    }
}
