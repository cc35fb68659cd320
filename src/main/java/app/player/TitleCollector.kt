package app.player

suspend fun StateCollectorLambda(viewModel: PlayerFragment) {
    // Hands each value of the view model's title flow to EventCollector in mode 1.
    viewModel.playerViewModel.title.collect(EventCollector(viewModel, 1))
}
