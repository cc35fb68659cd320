/*
 * Base class that wires the player fragment into Hilt. It wraps the host context so views and
 * lookups reach the fragment component, and it creates the component manager lazily. On attach it
 * fills PlayerFragment.pref from the application component's SharedPreferences provider. Injection
 * runs at most once per instance. inject casts this to PlayerFragment and the component to
 * FragmentComponent, so it only works for that subclass and that component.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.main.FragmentComponent;

import base.PreferenceProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

import flags.ContextFixFlags;

public abstract class InjectableFragment extends PreferenceProvider implements GeneratedComponentManager {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    /**
     * Set from ContextFixFlags when the wrapper is created; when true, getContext builds the
     * wrapper even while the base context is null.
     */
    public boolean contextReady;
    public volatile FragmentComponentManager componentImpl;
    public final Object componentLock = new Object();
    public boolean injected = false;

    // Wraps the host context so that Hilt can resolve the fragment component from it.
    public final void ensureComponentManager() {
        if (componentManager == null) {
            componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextReady = ContextFixFlags.isGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the volatile field is read again under the lock so that racing
        // threads create only one manager.
        if (componentImpl == null) {
            Object lock = componentLock;
            synchronized (lock) {
                if (componentImpl == null) {
                    componentImpl = new FragmentComponentManager(this);
                }
            }
        }
        return componentImpl.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Before attach the base context is null and null is returned, unless contextReady was set
        // by an earlier wrapper creation.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        ensureComponentManager();
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultFactory = super.getDefaultViewModelProviderFactory();
        return DefaultViewModelFactories.getFragmentFactory(this, defaultFactory);
    }

    public final void inject() {
        if (!injected) {
            // The flag is set before injecting, so both onAttach overloads can call inject without
            // filling pref twice.
            injected = true;
            PlayerFragmentInjector injector = (PlayerFragmentInjector) generatedComponent();
            PlayerFragment playerFragment = (PlayerFragment) this;
            playerFragment.pref = (SharedPreferences) ((FragmentComponent) injector).applicationComponent.sharedPreferencesProvider.get();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewComponentManager.FragmentContextWrapper manager = componentManager;
        // Attaching again to a different activity fails here rather than reusing a wrapper tied to
        // the old one.
        Preconditions.checkState(manager == null || FragmentComponentManager.findActivity(manager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentManager();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned around a wrapper context so that views inflated by this fragment
        // can reach its component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
