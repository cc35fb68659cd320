package br.cdn.tv.br.stbnative.presentation.auth.renew

/** A renewed session: the access token, its lifetime in seconds and the viewer's settings. */
data class AuthRenewResponseDTO(
    val economic: Boolean,
    val expire: Long,
    val lifetime: Long,
    val parental: String,
    val parpass: String,
    val rating: Int,
    val svod: Boolean,
    val token: String,
    val validatedEmail: Boolean,
)
