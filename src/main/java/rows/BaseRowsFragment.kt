package rows

import androidx.leanback.app.RowsSupportFragment

/** The rows screens' base: leanback's rows fragment. */
open class BaseRowsFragment : RowsSupportFragment()
