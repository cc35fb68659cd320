/*
 * Handles emissions for the main screen, with kind choosing how a value is read. Kind 0 expects a
 * Boolean and calls handleAuthFailure when it is true. Other kinds expect a list: a non-empty list
 * is forwarded to categoriesFlow and opens a new PlayerFragment, and an empty list counts as an
 * auth failure.
 */
package app.main

import app.player.PlayerFragment
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import kotlinx.coroutines.flow.FlowCollector

class CategoryFlowCollector(
    private val activity: MainActivity,
    private val kind: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                if (value as Boolean) {
                    activity.handleAuthFailure()
                }
            }

            else -> {
                val list = value as List<*>
                if (list.isNotEmpty()) {
                    activity.categoriesFlow?.tryEmit(list)

                    activity.childFragment = PlayerFragment()
                    // The name comes from the view model's categoryListState, not from the emitted
                    // list. If that state is null or empty, an empty name is stored.
                    var categoriesList: Categories? = null
                    if (activity.channelViewModel.categoryListState.value?.isNotEmpty() == true) {
                        categoriesList = activity.channelViewModel.categoryListState.value?.get(0)
                    }

                    activity.categoryName = categoriesList?.name ?: ""
                    activity.getSharedPrefs().edit().putString("categoryName", activity.categoryName).apply()

                    activity.showFragment(activity.childFragment!!)
                } else {
                    activity.handleAuthFailure()
                }
            }
        }
    }
}
