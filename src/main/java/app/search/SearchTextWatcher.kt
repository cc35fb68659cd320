/*
 * Debounces searches while the user types. Each text change cancels any pending search posted on
 * the fragment's handler. Short queries show a hint, and longer ones schedule a SearchRunnable.
 */
package app.search

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.repository.VodService
import tasks.SearchRunnable

class SearchTextWatcher(
    private val searchFragment: SearchFragment,
    private val vodService: VodService
) : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        searchFragment.searchQuery = s.toString()
        // Passing null removes every pending callback on the handler. When typing "abcd" quickly,
        // only the search for "abcd" runs.
        searchFragment.handler.removeCallbacksAndMessages(null)

        // Queries of 0 to 2 characters clear results and show the minimum-length hint.
        if (searchFragment.searchQuery.length < 3) {
            searchFragment.clearResults()
            searchFragment.listFragment.adapter!!.clear()
            searchFragment.messageText.text = searchFragment.getString(R.string.enter_at_least_3_letters)
            searchFragment.messageText.visibility = View.VISIBLE
        } else {
            // The search runs 1000 ms after the last change, unless another change cancels it
            // first.
            searchFragment.handler.postDelayed(SearchRunnable(1, searchFragment, vodService), 1000)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {}

}
