package br.cdn.tv.br.stbnative.presentation.channel.data

/** A channel as the backend lists it. */
data class ChannelData(
    val id: Int,
    val name: String,
    val number: Int,
    val logo: String,
    val guide: String,
    val rating: Int,
    val poster: String,
    val categories: List<Long>,
    val epg: Epg? = null,
)
