/*
 * Asks for the DRM licence with the stored session token and hands the result flow to
 * ResourceCollector.
 */
package br.cdn.tv.br.stbnative.presentation.drm

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.flow.ResourceCollector
import br.cdn.tv.br.stbnative.data.repository.ChannelsRepository
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.PrefUtil
import kotlinx.coroutines.launch

class DrmViewModel(val sharedPreferences: SharedPreferences, private val channelsRepository: ChannelsRepository) : ViewModel() {
    /** Asks the backend for the DRM licence; ResourceCollector stores it as DRM_LICENSE. */
    fun fetchDrm() {
        // With no userData stored, an empty token is still sent.
        val token = PrefUtil.getObjectFromSharedPreferences(sharedPreferences, "userData", AuthRenewResponseDTO::class.java)?.token ?: ""
        viewModelScope.launch {
            // Collection runs in viewModelScope, so it stops when the view model is cleared.
            channelsRepository.getLicense(token).collect(ResourceCollector(this@DrmViewModel, 0))
        }
    }
}
