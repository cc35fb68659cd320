/*
 * Carries the user name and password that a login request sends.
 */
package br.cdn.tv.br.stbnative.presentation.auth

data class AuthDTO(val user: String, val password: String)
