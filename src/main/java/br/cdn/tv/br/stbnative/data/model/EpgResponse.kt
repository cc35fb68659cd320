package br.cdn.tv.br.stbnative.data.model

/** One guide entry; times as the guide sends them. */
data class EpgResponse(val start: String?, val stop: String?, val title: String?)
