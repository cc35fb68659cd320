/*
 * Adapts a plain callback to a LiveData Observer. Equality and hash code follow the wrapped
 * callback, so two wrappers around the same function compare equal.
 */
package app.player

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(
    private val callback: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        callback(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return callback
    }

    override fun equals(other: Any?): Boolean {
        return if (other !is Observer<*> || other !is FunctionAdapter) {
            false
        } else {
            this.callback == other.functionDelegate
        }
    }

    override fun hashCode(): Int {
        return callback.hashCode()
    }
}
