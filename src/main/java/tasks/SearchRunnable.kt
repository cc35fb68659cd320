/*
 * For kind 1, run launches a coroutine in the fragment's lifecycle scope that searches the
 * fragment's query and hands the result to a status handler. Other kinds do nothing.
 */
package tasks

import androidx.lifecycle.lifecycleScope
import app.search.SearchFragment
import app.search.SearchStatusHandler
import br.cdn.tv.br.stbnative.data.repository.VodService
import kotlinx.coroutines.launch

/** kind 1: searches the fragment's current query and shows the outcome. */
class SearchRunnable(private val kind: Int, private val fragment: SearchFragment, private val vodService: VodService) : Runnable {
    override fun run() {
        if (kind != 1) return
        fragment.lifecycleScope.launch {
            SearchStatusHandler(vodService.search(fragment.searchQuery), fragment).handle()
        }
    }
}
