/*
 * The account endpoint's reply; parpass may be null.
 */
package br.cdn.tv.br.stbnative.data.remote.responses

data class SelfAccount(val parpass: String?)
