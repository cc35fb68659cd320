/*
 * Builds an AlertDialog from texts and two callbacks. The positive button runs action1 and the
 * negative button runs action2, both bound at construction.
 */
package dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/** A playback error with two actions, each bound to one button. */
class ErrorDialog(
    context: Context,
    title: String,
    message: String,
    button1: String,
    button2: String,
    action1: () -> Unit,
    action2: () -> Unit,
) : AlertDialog(context) {
    init {
        setTitle(title)
        setMessage(message)
        setButton(DialogInterface.BUTTON_POSITIVE, button1) { _, _ -> action1() }
        setButton(DialogInterface.BUTTON_NEGATIVE, button2) { _, _ -> action2() }
    }
}
