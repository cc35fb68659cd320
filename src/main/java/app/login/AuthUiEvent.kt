/*
 * A sealed set of sign-in outcomes; only success carries data, and the rest are singletons.
 */
package app.login

/** Outcomes of the sign-in call. */
sealed class AuthUiEvent

/**
 * data is the response body, untyped and possibly null.
 */
class UiEventSuccess(val data: Any?) : AuthUiEvent()

object UiEventInvalid : AuthUiEvent()

object UiEventNoNetwork : AuthUiEvent()

object UiEventLoading : AuthUiEvent()

object UiEventServerError : AuthUiEvent()

object UiEventTimeout : AuthUiEvent()
