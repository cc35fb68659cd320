/*
 * An outcome: loading, success holding data, or error holding an optional message.
 */
package br.cdn.tv.br.stbnative.utils

sealed class ResultState<out T> {
    object Loading : ResultState<Nothing>()
    data class Success<T>(val data: T) : ResultState<T>()
    data class Error(val message: String?) : ResultState<Nothing>()
}
