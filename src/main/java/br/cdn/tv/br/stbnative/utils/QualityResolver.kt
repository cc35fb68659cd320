package br.cdn.tv.br.stbnative.utils

import androidx.media3.common.Format

object QualityResolver {
    /** "720p" for video, or the bitrate in kbps when [showBitrate] is true (audio-only channels). */
    fun formatLabel(format: Format, showBitrate: Boolean?): String =
        if (showBitrate == true || format.height == Format.NO_VALUE) {
            // Bitrate is in bits per second: 128000 shows as "128 kbps"; an unknown bitrate gives
            // an empty label.
            if (format.bitrate == Format.NO_VALUE) "" else "${format.bitrate / 1000} kbps"
        } else {
            "${format.height}p"
        }
}
