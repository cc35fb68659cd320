package br.cdn.tv.br.stbnative.data.remote.responses

data class SelfAccount(val name: String?, val email: String?, val parpass: String?)
