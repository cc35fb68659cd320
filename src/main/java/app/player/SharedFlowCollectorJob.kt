/*
 * Collects the view model's account flow into the fragment's parpass.
 */
package app.player

class SharedFlowCollectorJob(
    private val fragment: PlayerFragment
) {
    suspend fun run() {
        fragment.playerViewModel.accountFlow.collect(
            EventCollector(fragment, 0)
        )
    }
}
