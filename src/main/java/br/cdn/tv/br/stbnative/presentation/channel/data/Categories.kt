/*
 * Pairs a channel category's id with its name.
 */
package br.cdn.tv.br.stbnative.presentation.channel.data

data class Categories(val id: Int, val name: String)
