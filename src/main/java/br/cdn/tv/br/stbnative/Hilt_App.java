/*
 * Gives the application an ApplicationComponent held by Hilt's ApplicationComponentManager, which
 * generatedComponent reads.
 */
package br.cdn.tv.br.stbnative;

import android.app.Application;

import app.main.ApplicationComponent;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/** Hilt base of {@link App}, written by hand: holds the application component. */
public abstract class Hilt_App extends Application implements GeneratedComponentManagerHolder {
    /**
     * The supplier hands this application to ApplicationComponent; the manager builds the
     * component when first asked and returns that same instance afterwards.
     */
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(() -> new ApplicationComponent(Hilt_App.this));

    @Override
    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }

    /**
     * Both accessors are final, so subclasses cannot swap the component.
     */
    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
}
