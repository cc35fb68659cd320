package br.cdn.tv.br.stbnative.presentation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * reloadChannel has no initial value, so it reads null until set.
 */
class MainViewModel : ViewModel() {
    /** Set when the current channel is to be played again. */
    val reloadChannel = MutableLiveData<Boolean>()
}
