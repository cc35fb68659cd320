package br.cdn.tv.br.stbnative.presentation.util

/** States of a form. */
sealed class ViewState

/** The form's filled fields. */
class ViewStateResult(val items: List<Any?>) : ViewState()

/**
 * Idle and Loading are singletons; test them with is or by identity.
 */
object ViewStateIdle : ViewState()

object ViewStateLoading : ViewState()
