/*
 * Holds a login reply: rtoken, the name, the e-mail and whether it is validated.
 */
package br.cdn.tv.br.stbnative.presentation.auth

data class AuthResponseDTO(val rtoken: String, val name: String, val email: String, val validatedEmail: Boolean)
