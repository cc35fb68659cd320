package br.cdn.tv.br.stbnative.data.remote.responses

/** A catalogue row: its theme picks the presenter. */
data class CategoryDTO(val theme: String?, val title: String, val vods: List<VodSearchDTO>)
