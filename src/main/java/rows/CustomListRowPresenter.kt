package rows

import androidx.leanback.widget.ListRowPresenter

/** The catalogue's row presenter, with the given focus zoom. */
class CustomListRowPresenter(focusZoomFactor: Int) : ListRowPresenter(focusZoomFactor)
