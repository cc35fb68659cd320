/*
 * Holds one channel row's number, name and logo views, looked up once per view, fills them on
 * bind, and switches the row's background with focus.
 */
package app.channel.click

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import coil.load

class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val number: TextView = itemView.findViewById(R.id.channelNumber)
    private val name: TextView = itemView.findViewById(R.id.channelName)
    private val logo: ImageView = itemView.findViewById(R.id.channelLogo)

    init {
        // Set in init, so the listener is registered once per inflated row rather than on every
        // bind.
        itemView.setOnFocusChangeListener { v, hasFocus ->
            v.setBackgroundResource(if (hasFocus) R.color.focused else R.color.normal)
        }
    }

    fun bind(channel: ChannelData, baseUrl: String) {
        number.text = channel.number.toString()
        name.text = channel.name
        // The URL joins three parts: baseUrl "img/" and logo "abc" give "img/abc_200_200".
        logo.load(baseUrl + channel.logo + "_200_200")
    }
}
