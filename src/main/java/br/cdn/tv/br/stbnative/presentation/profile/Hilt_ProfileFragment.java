package br.cdn.tv.br.stbnative.presentation.profile;

import app.main.EntryPointFragment;
import app.main.FragmentComponent;

/** Hilt base of {@link ProfileFragment}, written by hand: injects it through the fragment component. */
public abstract class Hilt_ProfileFragment extends EntryPointFragment {
    /**
     * The component must implement ProfileFragment_GeneratedInjector, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void inject(FragmentComponent component) {
        ((ProfileFragment_GeneratedInjector) component).injectProfileFragment((ProfileFragment) this);
    }
}
