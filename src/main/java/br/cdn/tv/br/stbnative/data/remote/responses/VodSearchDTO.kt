package br.cdn.tv.br.stbnative.data.remote.responses

/** A VOD title. */
data class VodSearchDTO(
    val id: Int,
    val title: String,
    val description: String?,
    val poster: String?,
    val stream: String?,
)
