/*
 * Routes flow values by kind: kind 0 stores the account's parpass on the fragment, and any other
 * kind shows the value as a title.
 */
package app.player

import br.cdn.tv.br.stbnative.data.remote.responses.SelfAccount
import br.cdn.tv.br.stbnative.presentation.MainActivity

import kotlinx.coroutines.flow.FlowCollector

class EventCollector(
    private val fragment: PlayerFragment,
    private val kind: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // A null account resets parpass to an empty string.
                val account = value as SelfAccount?
                fragment.parpass = account?.parpass ?: ""
            }
            else -> fragment.mainActivity.showTitle(value as String)
        }
    }
}
