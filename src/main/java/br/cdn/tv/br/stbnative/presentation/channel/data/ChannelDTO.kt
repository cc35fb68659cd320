package br.cdn.tv.br.stbnative.presentation.channel.data

/** A channel as the player shows it, with its guide once loaded. */
data class ChannelDTO(
    val id: Int,
    val name: String,
    val number: Int,
    val logo: String,
    val guide: String,
    val rating: Int?,
    val poster: String,
    var epg: Epg? = null,
) {
    /**
     * Replaces any guide attached before, like assigning epg.
     */
    fun addEpg(epg: Epg) {
        this.epg = epg
    }
}
