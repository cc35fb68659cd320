package br.cdn.tv.br.stbnative.presentation.profile.language;

import app.main.EntryPointFragment;
import app.main.FragmentComponent;

/** Hilt base of {@link LanguageFragment}, written by hand: injects it through the fragment component. */
public abstract class Hilt_LanguageFragment extends EntryPointFragment {
    /**
     * The component must implement LanguageFragment_GeneratedInjector, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void inject(FragmentComponent component) {
        ((LanguageFragment_GeneratedInjector) component).injectLanguageFragment((LanguageFragment) this);
    }
}
