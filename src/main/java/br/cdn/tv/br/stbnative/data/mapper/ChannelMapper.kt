/*
 * Converts between the two channel shapes field by field.
 */
package br.cdn.tv.br.stbnative.data.mapper

import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData

fun ChannelData.toChannelDTO(): ChannelDTO = ChannelDTO(id, name, number, logo, guide, rating, poster, epg)

/**
 * A null rating becomes 0, and the eighth argument always starts as an empty list.
 */
fun ChannelDTO.toChannelData(): ChannelData = ChannelData(id, name, number, logo, guide, rating ?: 0, poster, emptyList(), epg)
