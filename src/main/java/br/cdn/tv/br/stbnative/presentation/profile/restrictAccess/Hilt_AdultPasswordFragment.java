package br.cdn.tv.br.stbnative.presentation.profile.restrictAccess;

import app.main.EntryPointFragment;
import app.main.FragmentComponent;

/** Hilt base of {@link AdultPasswordFragment}, written by hand: injects it through the fragment component. */
public abstract class Hilt_AdultPasswordFragment extends EntryPointFragment {
    /**
     * Throws ClassCastException unless the component implements the injector and this is an
     * AdultPasswordFragment.
     */
    @Override
    protected void inject(FragmentComponent component) {
        ((AdultPasswordFragment_GeneratedInjector) component).injectAdultPasswordFragment((AdultPasswordFragment) this);
    }
}
