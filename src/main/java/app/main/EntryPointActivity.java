/*
 * The constructor registers a context-available callback. On its first run it gets the activity
 * component through a lazily built ActivityComponentManager and passes it to the subclass's
 * inject. The same manager serves generatedComponent, and Hilt wraps the default view-model
 * factory.
 */
package app.main;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Shared body of the hand-written Hilt_* activity bases: builds the activity component lazily,
 * injects once when a context is available and serves Hilt's view-model factory.
 */
public abstract class EntryPointActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile so a manager created on one thread is seen fully built by others.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Stops a second injection if the context-available callback fires more than once.
     */
    private boolean injected = false;

    protected EntryPointActivity() {
        super();
        addOnContextAvailableListener(context -> {
            if (!injected) {
                injected = true;
                // The cast requires the manager's component to be this package's
                // ActivityComponent; any other type throws ClassCastException.
                inject((ActivityComponent) generatedComponent());
            }
        });
    }

    /** Sets the activity's injected members from the component. */
    protected abstract void inject(ActivityComponent component);

    @Override
    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the unlocked check skips the lock once the manager exists, and
        // the locked check keeps two threads from both creating one.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
