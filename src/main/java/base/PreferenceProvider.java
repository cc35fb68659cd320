package base;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import br.cdn.tv.br.stbnative.utils.Event;

import org.greenrobot.eventbus.Subscribe;

/**
 * A fragment holding the injected preferences and receiving the key events posted on the event
 * bus.
 */
public abstract class PreferenceProvider extends Fragment {
    /**
     * Null until it is assigned from outside; getPref returns it as is.
     */
    public SharedPreferences pref;

    public SharedPreferences getPref() {
        return pref;
    }

    /** Called for every key the activity posts; true when the key was handled. */
    @Subscribe
    public boolean onKeyUp(Event keyCode) {
        // By default every key is declined; subclasses override this to handle keys.
        return false;
    }
}
