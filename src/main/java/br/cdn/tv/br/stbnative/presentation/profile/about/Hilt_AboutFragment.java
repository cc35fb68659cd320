package br.cdn.tv.br.stbnative.presentation.profile.about;

import app.main.EntryPointFragment;
import app.main.FragmentComponent;

/** Hilt base of {@link AboutFragment}, written by hand: injects it through the fragment component. */
public abstract class Hilt_AboutFragment extends EntryPointFragment {
    /**
     * The component must implement AboutFragment_GeneratedInjector, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void inject(FragmentComponent component) {
        ((AboutFragment_GeneratedInjector) component).injectAboutFragment((AboutFragment) this);
    }
}
