package br.cdn.tv.br.stbnative.utils

import android.content.Context
import android.graphics.drawable.Drawable
import coil.imageLoader
import coil.request.ImageRequest
import java.security.MessageDigest

/** Lower-case hex SHA-1 of the UTF-8 bytes. */
fun String.sha1(): String =
    MessageDigest.getInstance("SHA-1").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/** Loads [url] and hands the drawable, or null on failure, to [onLoaded]. */
fun loadDrawableFromUrl(context: Context, url: String, onLoaded: (Drawable?) -> Unit) {
    // onLoaded gets the drawable on success and null on error, so callers must handle both.
    val request = ImageRequest.Builder(context)
        .data(url)
        .target(onSuccess = { onLoaded(it) }, onError = { onLoaded(null) })
        .build()
    // Enqueued, not executed: this returns before onLoaded runs.
    context.imageLoader.enqueue(request)
}
