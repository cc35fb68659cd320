package app.playback.tasks

import app.flow.ResourceCollector
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

/**
 * Collects the view model's `isLast` flow into a collector bound to this activity; never returns normally.
 */
suspend fun PlaybackActivity.collectPlaybackState() {
    // collect suspends for as long as the flow emits, so the caller's coroutine stays here until
    // it is cancelled.
    vodViewModel().isLast.collect(
        ResourceCollector(
            this, 2,
        ),
    )
}
