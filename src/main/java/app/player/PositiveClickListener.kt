package app.player

import android.content.DialogInterface

/** The parental dialog's OK until the dialog shows; the PIN check then takes the button over. */
class PositiveClickListener : DialogInterface.OnClickListener {
    /**
     * Left empty: a press only dismisses the dialog, as dialog buttons do by default.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
