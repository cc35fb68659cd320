/*
 * Holds the application and retained components and serves activity-level needs. Each inject
 * method writes the shared SharedPreferences into one activity's field. The fragment builder
 * ignores its fragment and creates a FragmentComponent over both parents. For view models it
 * combines ViewModelComponent's static key map with a builder that drops the SavedStateHandle and
 * lifecycle; getHiltInternalFactoryFactory joins the two for Hilt's default factory.
 */
package app.main;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import br.cdn.tv.br.stbnative.presentation.DetailActivity;
import br.cdn.tv.br.stbnative.presentation.MainActivity;
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity;
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity;
import br.cdn.tv.br.stbnative.presentation.profile.ProfileActivity;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Map;

/**
 * Hilt activity component: injects the activities, builds the fragment component and hands out
 * the view-model factory of the injected view models.
 */
public final class ActivityComponent implements dagger.hilt.android.components.ActivityComponent, FragmentComponentManager.FragmentComponentBuilderEntryPoint, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, GeneratedComponent {
    /**
     * Kept public so child components and builders can reach the application-wide providers.
     */
    public final ApplicationComponent applicationComponent;
    public final ActivityRetainedComponent activityRetainedComponent;

    public ActivityComponent(ApplicationComponent applicationComponent, ActivityRetainedComponent activityRetainedComponent) {
        this.applicationComponent = applicationComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }

    /**
     * Reads through the DoubleCheck provider, so every activity gets the same SharedPreferences
     * instance.
     */
    private SharedPreferences preferences() {
        return applicationComponent.sharedPreferencesProvider.get();
    }

    /**
     * Sets only the preferences field; nothing else on the activity is injected here.
     */
    public void injectMainActivity(MainActivity activity) {
        activity.preferences = preferences();
    }

    public void injectLoginActivity(LoginActivity activity) {
        activity.pref = preferences();
    }

    public void injectProfileActivity(ProfileActivity activity) {
        activity.pref = preferences();
    }

    public void injectDetailActivity(DetailActivity activity) {
        activity.pref = preferences();
    }

    public void injectPlaybackActivity(PlaybackActivity activity) {
        activity.pref = preferences();
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        // Each call returns a new builder. fragment() keeps nothing, so every build() returns a
        // new FragmentComponent over the same two parents, whichever fragment asked.
        return new FragmentComponentBuilder() {
            @Override
            public FragmentComponentBuilder fragment(Fragment fragment) {
                return this;
            }

            @Override
            public dagger.hilt.android.components.FragmentComponent build() {
                return new FragmentComponent(applicationComponent, activityRetainedComponent);
            }
        };
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
        // The key map comes from a static method and is the same for every activity.
        return ViewModelComponent.viewModelKeys();
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
        // savedStateHandle and viewModelLifecycle return the builder without storing anything, so
        // the built ViewModelComponent receives only the application component.
        return new ViewModelComponentBuilder() {
            @Override
            public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
                return this;
            }

            @Override
            public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
                return this;
            }

            @Override
            public dagger.hilt.android.components.ViewModelComponent build() {
                return new ViewModelComponent(applicationComponent);
            }
        };
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Each call builds a new factory from a fresh key map and a fresh builder.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), getViewModelComponentBuilder());
    }
}
