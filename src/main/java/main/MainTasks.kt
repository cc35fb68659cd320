package main

import app.main.CategoryFlowCollector
import app.main.CheckUpdateCoroutine
import app.main.renewAndLoad
import br.cdn.tv.br.stbnative.presentation.MainActivity
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Fetches the update descriptor; a failed request sends the viewer to login. */
suspend fun checkUpdateCoroutine(activity: MainActivity) {
    coroutineScope {
        // Invokes CheckUpdateCoroutine with this scope and the current continuation; it either
        // returns a result or suspends.
        suspendCoroutineUninterceptedOrReturn<Any?> { CheckUpdateCoroutine(activity, null).invoke(this, it) }
    }
}

/** The auth-failure flag (kind 0) and the categories (kind 1), as long as the caller runs. */
suspend fun collectFlowTask(activity: MainActivity) {
    coroutineScope {
        // The flag is collected in a child coroutine so that both flows are collected at once.
        launch { activity.channelViewModel.authFailed.collect(CategoryFlowCollector(activity, 0)) }
        // coroutineScope returns only after both collections end.
        activity.channelViewModel.categoryListState.collect(CategoryFlowCollector(activity, 1))
    }
}

suspend fun renewAndLoadCoroutine(activity: MainActivity, token: String) {
    activity.renewAndLoad(token)
}
