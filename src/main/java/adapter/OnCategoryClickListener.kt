package adapter

/** Receives the clicks of the channel menu's categories. */
interface OnCategoryClickListener
