/*
 * Inflates the shared message layout and holds no state or behaviour beyond that.
 */
package app.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.cdn.tv.br.stbnative.R

/** Shown when the account has no channels. */
class NoChannelFragment : Fragment() {
    /**
     * Passes false so the fragment manager, not the inflater, attaches the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_message, container, false)
}
