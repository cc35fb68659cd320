/*
 * Picks one action per click from a fixed index. The catalogue branch shows a ListFragment whose
 * item clicks open DetailActivity, and makes Back return to the player while that fragment lives.
 * It then loads the catalogue on the IO dispatcher and hands it to RowUpdateTask. The search
 * branch uses the same fragment and Back setup without loading; any other index, not only 3, sets
 * inProfile and opens ProfileActivity.
 */
package app.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import app.home.rows.RowUpdateTask
import app.search.SearchFragment
import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import br.cdn.tv.br.stbnative.data.repository.VodService
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.presenter.ListFragment
import br.cdn.tv.br.stbnative.presentation.profile.ProfileActivity
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The menu's buttons: 0 menu, 1 VOD catalogue, 2 search, 3 profile. */
class IndexedClickListener(private val activity: MainActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> activity.toggleDrawer(false)
            1 -> {
                // A missing config or BASE_URL gives an empty base URL here rather than an error.
                val baseUrl = activity.config?.get(PropertiesEnum.BASE_URL) ?: ""
                val fragment = ListFragment().apply { arguments = Bundle().apply { putString("baseUrl", baseUrl) } }
                // Items that are not VodSearchDTO are ignored; the extra "vodId" carries the
                // item's id.
                fragment.onItemClicked = { item, _ ->
                    (item as? VodSearchDTO)?.let {
                        activity.startActivity(Intent(activity, DetailActivity::class.java).putExtra("vodId", it.id))
                    }
                }
                activity.closeDrawer()
                activity.showFragment(fragment)
                // The callback is bound to the fragment's lifecycle, so it is removed once that
                // fragment is destroyed.
                activity.onBackPressedDispatcher.addCallback(fragment) { activity.showPlayer() }
                // The rows need the fragment created (its baseUrl) before they are built.
                activity.supportFragmentManager.executePendingTransactions()
                // config!! requires a non-null config at this point, unlike the fallback used for
                // baseUrl above.
                val service = VodService(activity.config!!, activity.getSharedPrefs())
                // Launched in the activity's scope, so it is cancelled with the activity, not with
                // the fragment.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    // A load whose data is null builds rows from an empty list.
                    val catalog = service.loadCatalog().data ?: emptyList()
                    // run() executes here on the IO thread rather than being posted; the handler
                    // it receives is bound to the main looper.
                    RowUpdateTask(catalog, fragment, 0, Handler(Looper.getMainLooper())).run()
                }
            }
            2 -> {
                activity.closeDrawer()
                val search = SearchFragment()
                activity.showFragment(search)
                activity.onBackPressedDispatcher.addCallback(search) { activity.showPlayer() }
            }
            else -> {
                activity.closeDrawer()
                // apply() writes asynchronously, but the in-memory flag is already set when
                // ProfileActivity starts.
                activity.getSharedPrefs().edit().putBoolean("inProfile", true).apply()
                activity.startActivity(Intent(activity, ProfileActivity::class.java))
            }
        }
    }
}
