/*
 * Applies a search result to the SearchFragment. A success with items replaces the list contents
 * and hides the message. A success with no items, or an error, clears the results and shows a
 * message. Any other status leaves the UI as it is.
 */
package app.search

import android.os.Build
import android.view.View
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import br.cdn.tv.br.stbnative.utils.ResourceSuccessError
import br.cdn.tv.br.stbnative.utils.Status

class SearchStatusHandler(
    private val result: ResourceSuccessError<*>,
    private val fragment: SearchFragment
) {
    fun handle() {
        when (result.status) {

            Status.SUCCESS -> {
                val data = result.data as Collection<*>?
                fragment.listFragment.adapter!!.clear()

                // Both a null collection and an empty one fall through to the "no results" branch.
                if (!data.isNullOrEmpty()) {
                    // Hide "no results" message
                    fragment.messageText.visibility = View.INVISIBLE

                    // Add results to UI
                    fragment.listFragment.apply {
                        (result.data as List<VodSearchDTO>).forEach {
                            adapter!!.add(it)
                        }
                    }

                    // -1 equals View.NO_ID, which removes any explicit focus target so focus falls
                    // back to the default search.
                    fragment.searchInput.nextFocusDownId = -1
                    fragment.searchInput.nextFocusForwardId = -1
                    // The compat configuration is applied only on API level 26 and above.
                    if (Build.VERSION.SDK_INT >= 26) {
                        SearchInputCompat.configure(fragment.searchInput)
                    }
                } else {
                    // Empty data
                    fragment.clearResults()
                    fragment.messageText.text = fragment.getString(R.string.no_search_results)
                    fragment.messageText.visibility = View.VISIBLE
                }
            }

            Status.ERROR -> {
                fragment.clearResults()
                fragment.messageText.text = fragment.getString(R.string.failed_to_fetch_results)
                fragment.messageText.visibility = View.VISIBLE
            }

            else -> { /* other statuses are ignored */ }
        }
    }
}
