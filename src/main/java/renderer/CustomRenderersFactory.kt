/*
 * Plain DefaultRenderersFactory under its own name; using it requires media3's unstable-API
 * opt-in.
 */
package renderer

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory

@UnstableApi
class CustomRenderersFactory(context: Context) : DefaultRenderersFactory(context)
