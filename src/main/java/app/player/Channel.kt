package app.player

/** A channel's playback entry: its stream addresses and whether it carries audio only. */
data class Channel(val aonly: Boolean, val hls: String?, val dash: String?, val name: String, val id: Int)
