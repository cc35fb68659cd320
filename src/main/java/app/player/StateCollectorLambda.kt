package app.player

suspend fun StateCollectorLambda(viewModel: PlayerFragment) {
    // Hands each value of the view model's n flow to EventCollector in mode 1.
    viewModel.playerViewModel.n.collect(EventCollector(viewModel, 1))
}
