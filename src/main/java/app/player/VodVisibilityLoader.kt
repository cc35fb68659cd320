package app.player

import br.cdn.tv.br.stbnative.data.repository.VodService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun VodVisibilityLoader(vodService: VodService, viewModel: PlayerFragment) {
    val response = vodService.all()
    val i = response.status.ordinal
    // Ordinal 0 sets visibility from the data, and ordinal 1 forces it off; any other status
    // leaves the stored preference unchanged.
    if (i == 0) {
        val visible = (response.data as Collection<*>?)
            .isNullOrEmpty()
            .not() && !viewModel.userName.orEmpty().contains("apple")
        viewModel.pref.edit().putBoolean("vodVisibility", visible).apply()
        // The UI refresh must run on the main thread, so it is never triggered when the status is
        // ordinal 1.
        withContext(Dispatchers.Main) { viewModel.mainActivity.updateVodVisibility() }
    } else if (i == 1) {
        viewModel.pref.edit().putBoolean("vodVisibility", false).apply()
    }
}
