/*
 * On attach, it wraps the host context once with Hilt's fragment wrapper and injects once through
 * a lazily built FragmentComponentManager. Afterwards getContext and onGetLayoutInflater hand out
 * wrapped contexts, and Hilt wraps the view-model factory.
 */
package app.main;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Shared body of the hand-written Hilt_* fragment bases: wraps the context, builds the fragment
 * component lazily and injects once on attach.
 */
public abstract class EntryPointFragment extends Fragment implements GeneratedComponentManager<Object> {
    private ContextWrapper componentContext;
    private volatile FragmentComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    /** Sets the fragment's injected members from the component. */
    protected abstract void inject(FragmentComponent component);

    @Override
    public final Object generatedComponent() {
        // Same double-checked locking as the activity base, guarded by componentManagerLock.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only on the first attach; a later attach keeps returning this first wrapper.
        if (componentContext == null) {
            // super.getContext() is used because this class's getContext returns componentContext,
            // which is still null here.
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
        // Injects once per fragment instance, even if the fragment is attached again.
        if (!injected) {
            injected = true;
            inject((FragmentComponent) generatedComponent());
        }
    }

    @Override
    public Context getContext() {
        // Returns null while detached, like Fragment; otherwise it returns the wrapper instead of
        // the raw host context.
        return super.getContext() == null ? null : componentContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned around a wrapper, so views inflated for this fragment see the
        // wrapped context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
