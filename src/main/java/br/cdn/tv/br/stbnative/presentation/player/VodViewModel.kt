package br.cdn.tv.br.stbnative.presentation.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import br.cdn.tv.br.stbnative.data.repository.VodService
import br.cdn.tv.br.stbnative.utils.Status
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class VodViewModel(private val vodService: VodService) : ViewModel() {
    /** The title that follows the one playing, once fetched. */
    val next = MutableStateFlow<VodSearchDTO?>(null)

    /** True when the title playing is the last one. */
    val isLast = MutableStateFlow(false)

    /** Fetches the title after [vodId]; a 404 marks the one playing as the last. */
    fun fetch(vodId: Int, currentVodName: String, token: String) {
        viewModelScope.launch {
            val response = vodService.next(vodId)
            // The 404 check compares the message text. Any other failure leaves both next and
            // isLast unchanged.
            if (response.status == Status.SUCCESS && response.data != null) next.value = response.data
            else if (response.message == "404") isLast.value = true
        }
    }
}
