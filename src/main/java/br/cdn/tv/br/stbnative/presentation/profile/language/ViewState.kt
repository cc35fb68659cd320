package br.cdn.tv.br.stbnative.presentation.profile.language

/** States of a language choice. */
enum class ViewState {
    /**
     * The states carry no data, so a failure's reason is not kept.
     */
    Fail,
    Loading,
    Success,
}
