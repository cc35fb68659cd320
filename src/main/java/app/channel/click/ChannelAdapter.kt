/*
 * Binds each channel of a fixed list into an item_channel row through ChannelViewHolder, loading
 * its logo from baseUrl. On every bind the row gets a fresh click handler built from the adapter,
 * position, channel and holder, plus one key listener shared by all rows.
 */
package app.channel.click

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData

/** The channel menu's rows; a click goes to [clickListener] through ChannelClickListener. */
class ChannelAdapter(
    private val channels: List<ChannelData>,
    private val activity: MainActivity,
    private val baseUrl: String,
    private val keyListener: app.main.ChannelClickListener,
) : RecyclerView.Adapter<ChannelViewHolder>() {
    /**
     * Starts null and is only set from outside after construction.
     */
    var clickListener: OnChannelClickListener? = null

    /**
     * Inflates with the activity instead of parent.context, so rows take the activity's theme.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder =
        ChannelViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_channel, parent, false))

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = channels[position]
        holder.bind(channel, baseUrl)
        // The unqualified ChannelClickListener is the one in this package, a different class from
        // keyListener's fully qualified app.main type.
        holder.itemView.setOnClickListener(ChannelClickListener(this, position, channel, holder))
        // Every row gets the same listener instance; with kind 0, DPAD_LEFT moves focus to the
        // category grid.
        holder.itemView.setOnKeyListener(keyListener)
    }

    override fun getItemCount(): Int = channels.size
}
