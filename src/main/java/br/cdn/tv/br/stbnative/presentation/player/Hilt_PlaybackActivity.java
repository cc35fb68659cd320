package br.cdn.tv.br.stbnative.presentation.player;

import app.main.ActivityComponent;
import app.main.EntryPointActivity;

/** Hilt base of {@link PlaybackActivity}, written by hand: injects it through the activity component. */
public abstract class Hilt_PlaybackActivity extends EntryPointActivity {
    @Override
    protected void inject(ActivityComponent component) {
        // The cast throws for any subclass other than PlaybackActivity.
        component.injectPlaybackActivity((PlaybackActivity) this);
    }
}
