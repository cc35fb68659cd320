package binding

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.ui.PlayerView

/** The views of fragment_player. */
class PlayerBinding(
    val root: ConstraintLayout,
    val channelInput: TextView,
    val overlayContainer: LinearLayout,
    val playerView: PlayerView,
    val progressBar: ProgressBar,
    val statusText: TextView,
)
