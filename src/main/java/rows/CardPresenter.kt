/*
 * Presents VOD search results as leanback cards. Creating a holder inflates the card, sizes its
 * image from dp to pixels and swaps the background on focus. Binding fills the title and loads
 * baseUrl plus the poster path, and unbinding clears the image so a recycled card shows no stale
 * poster.
 */
package rows

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.Presenter
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import coil.load

/** A VOD title's card: poster from [baseUrl] and title, in a card of the given size in dp. */
open class CardPresenter(
    val baseUrl: String,
    private val widthDp: Int = 160,
    private val heightDp: Int = 90,
) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_card, parent, false)
        val density = parent.resources.displayMetrics.density
        view.findViewById<ImageView>(R.id.cardImage).layoutParams.apply {
            // At density 2.0, the default 160 by 90 dp becomes a 320 by 180 pixel image.
            width = (widthDp * density).toInt()
            height = (heightDp * density).toInt()
        }
        view.setOnFocusChangeListener { v, hasFocus ->
            v.setBackgroundResource(if (hasFocus) R.color.focused else R.color.normal)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        // Any item that is not a VodSearchDTO throws ClassCastException here.
        val vod = item as VodSearchDTO
        viewHolder.view.findViewById<TextView>(R.id.cardTitle).text = vod.title
        // With no poster, the image keeps whatever drawable it has, which is null after an unbind.
        vod.poster?.let { viewHolder.view.findViewById<ImageView>(R.id.cardImage).load(baseUrl + it) }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        viewHolder.view.findViewById<ImageView>(R.id.cardImage).setImageDrawable(null)
    }
}
