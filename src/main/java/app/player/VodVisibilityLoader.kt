package app.player

import br.cdn.tv.br.stbnative.data.repository.VodService
import br.cdn.tv.br.stbnative.utils.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun VodVisibilityLoader(vodService: VodService, fragment: PlayerFragment) {
    val response = vodService.all()
    val status = response.status
    // SUCCESS sets visibility from the data, and ERROR forces it off.
    if (status == Status.SUCCESS) {
        val visible = response.data
            .isNullOrEmpty()
            .not() && !fragment.userName.orEmpty().contains("apple")
        fragment.pref.edit().putBoolean("vodVisibility", visible).apply()
        // The UI refresh must run on the main thread; it is not triggered on ERROR.
        withContext(Dispatchers.Main) { fragment.mainActivity.updateVodVisibility() }
    } else if (status == Status.ERROR) {
        fragment.pref.edit().putBoolean("vodVisibility", false).apply()
    }
}
