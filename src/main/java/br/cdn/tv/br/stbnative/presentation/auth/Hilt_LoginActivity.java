package br.cdn.tv.br.stbnative.presentation.auth;

import app.main.ActivityComponent;
import app.main.EntryPointActivity;

/** Hilt base of {@link LoginActivity}, written by hand: injects it through the activity component. */
public abstract class Hilt_LoginActivity extends EntryPointActivity {
    @Override
    protected void inject(ActivityComponent component) {
        // The cast throws for any subclass other than LoginActivity.
        component.injectLoginActivity((LoginActivity) this);
    }
}
