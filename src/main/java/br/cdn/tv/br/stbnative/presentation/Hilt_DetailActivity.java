package br.cdn.tv.br.stbnative.presentation;

import app.main.ActivityComponent;
import app.main.EntryPointActivity;

/** Hilt base of {@link DetailActivity}, written by hand: injects it through the activity component. */
public abstract class Hilt_DetailActivity extends EntryPointActivity {
    @Override
    protected void inject(ActivityComponent component) {
        // The cast throws for any subclass other than DetailActivity.
        component.injectDetailActivity((DetailActivity) this);
    }
}
