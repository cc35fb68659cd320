package rows

import androidx.leanback.widget.RowHeaderPresenter

/** The catalogue rows' header: the row's title. */
class HeaderPresenter : RowHeaderPresenter()
