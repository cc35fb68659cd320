/*
 * Supplies the hosting activity's default ViewModel factory; requireActivity throws if the
 * fragment is not attached.
 */
package app.player

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class FragmentActivityFactory(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
