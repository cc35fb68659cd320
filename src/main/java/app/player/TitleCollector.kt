package app.player

/**
 * Suspends for as long as the title flow is collected; run it in a scope that ends with the
 * fragment.
 */
suspend fun TitleCollector(fragment: PlayerFragment) {
    // Hands each value of the view model's title flow to EventCollector in mode 1.
    fragment.playerViewModel.title.collect(EventCollector(fragment, 1))
}
