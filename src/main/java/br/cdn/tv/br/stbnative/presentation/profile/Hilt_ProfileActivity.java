package br.cdn.tv.br.stbnative.presentation.profile;

import app.main.ActivityComponent;
import app.main.EntryPointActivity;

/** Hilt base of {@link ProfileActivity}, written by hand: injects it through the activity component. */
public abstract class Hilt_ProfileActivity extends EntryPointActivity {
    @Override
    protected void inject(ActivityComponent component) {
        // The cast throws for any subclass other than ProfileActivity.
        component.injectProfileActivity((ProfileActivity) this);
    }
}
