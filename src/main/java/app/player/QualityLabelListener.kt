/*
 * On each downstream format change reported to this analytics listener, builds a label from the
 * new track format with QualityResolver and writes it into the fragment's programSubtitle.
 */
package app.player

import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.MediaLoadData

import br.cdn.tv.br.stbnative.utils.QualityResolver

/**
 * Listener helper para promover a qualidade selecionada no player para a UI.
 */
class QualityLabelListener(
    @JvmField val labelHolder: PlayerFragment,
    @JvmField val showBitrate: Boolean?
) : AnalyticsListener {

    override fun onDownstreamFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        mediaLoadData: MediaLoadData
    ) {
        // Load data without a track format returns early, so the previous label stays in place.
        val format = mediaLoadData.trackFormat ?: return
        val label = QualityResolver.formatLabel(format, showBitrate)
        labelHolder.programSubtitle = label
    }
}
