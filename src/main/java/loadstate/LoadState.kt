package loadstate

/** States of a request to the backend. */
sealed class LoadState

/**
 * All three are singletons; ErrorState carries no reason for the failure.
 */
object LoadingState : LoadState()

object SuccessState : LoadState()

object ErrorState : LoadState()
