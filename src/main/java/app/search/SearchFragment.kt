/*
 * Wires a search box to a SearchTextWatcher backed by a VodService, with a five-column grid below
 * it whose cards open DetailActivity for the clicked title. The host must be MainActivity with a
 * loaded config, since both the base URL and the service come from it. clearResults empties the
 * grid. Anything still posted to the main-looper handler is dropped when the view is destroyed.
 */
package app.search

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.VerticalGridPresenter
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import br.cdn.tv.br.stbnative.data.repository.VodService
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import rows.CardPresenter

/** Searches the VOD catalogue as the viewer types. */
class SearchFragment : Fragment() {
    lateinit var searchInput: EditText
    lateinit var messageText: TextView
    val listFragment = SearchResultsFragment()
    var searchQuery = ""
    /**
     * Main-looper handler, so posted work may touch views; onDestroyView empties it.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if another activity hosts this fragment.
        val activity = requireActivity() as MainActivity
        searchInput = view.findViewById(R.id.searchInput)
        messageText = view.findViewById(R.id.messageText)
        listFragment.gridPresenter = VerticalGridPresenter().apply { numberOfColumns = 5 }
        // Card images resolve against BASE_URL; without a config the prefix is empty.
        listFragment.adapter = ArrayObjectAdapter(CardPresenter(activity.config?.get(PropertiesEnum.BASE_URL) ?: ""))
        // Items that are not VodSearchDTO are ignored; the title's id goes to DetailActivity as
        // the vodId extra.
        listFragment.onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            (item as? VodSearchDTO)?.let { startActivity(Intent(activity, DetailActivity::class.java).putExtra("vodId", it.id)) }
        }
        // replace, not add, so recreating the view puts the same grid back instead of stacking a
        // second one.
        childFragmentManager.beginTransaction().replace(R.id.searchResults, listFragment).commit()
        // config!! throws when the activity has no config; every view creation makes a new service
        // and watcher.
        searchInput.addTextChangedListener(SearchTextWatcher(this, VodService(activity.config!!, activity.getSharedPrefs())))
        searchInput.requestFocus()
    }

    fun clearResults() {
        // Does nothing while the grid has no adapter, that is before onViewCreated.
        listFragment.adapter?.clear()
    }

    override fun onDestroyView() {
        // Passing null removes every pending callback and message, so nothing posted runs against
        // a destroyed view.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}

/** The search results' grid, whose adapter is the list of found titles. */
class SearchResultsFragment : VerticalGridSupportFragment() {
    /**
     * Narrows the adapter so clear() is available; throws ClassCastException if a different
     * non-null adapter type was set.
     */
    override fun getAdapter(): ArrayObjectAdapter? = super.getAdapter() as ArrayObjectAdapter?
}
