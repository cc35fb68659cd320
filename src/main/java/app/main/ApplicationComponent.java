/*
 * Creates the application-wide providers from one Context. Each is wrapped in DoubleCheck, so its
 * object is built on first get and reused afterwards. The providers chain from SharedPreferences
 * through Config to the repositories and service. It also gives Hilt a builder for
 * ActivityRetainedComponent that ignores the SavedStateHandleHolder.
 */
package app.main;

import android.content.Context;
import android.content.SharedPreferences;

import app.login.AuthRenewRepository;

import br.cdn.tv.br.stbnative.data.repository.AccountRepository;
import br.cdn.tv.br.stbnative.data.repository.ChannelsRepository;
import br.cdn.tv.br.stbnative.data.repository.VodService;
import br.cdn.tv.br.stbnative.utils.Config;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

/**
 * Hilt singleton component, written by hand: the application-wide objects, each created once,
 * and the builder of the activity-retained component.
 */
public final class ApplicationComponent implements HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
    public final Provider<SharedPreferences> sharedPreferencesProvider;
    public final Provider<Config> configProvider;
    public final Provider<ChannelsRepository> channelsRepositoryProvider;
    public final Provider<AccountRepository> accountRepositoryProvider;
    public final Provider<AuthRenewRepository> authRenewRepositoryProvider;
    public final Provider<VodService> vodServiceProvider;

    public ApplicationComponent(Context context) {
        // All consumers share this one private preferences file, named "stb_preferences".
        sharedPreferencesProvider = DoubleCheck.provider(() -> context.getSharedPreferences("stb_preferences", Context.MODE_PRIVATE));
        // Each lambda names only fields assigned above it, as Java requires for final fields. The
        // get inside runs later, on first use.
        configProvider = DoubleCheck.provider(() -> new Config(context, sharedPreferencesProvider.get()));
        channelsRepositoryProvider = DoubleCheck.provider(() -> new ChannelsRepository(configProvider.get()));
        accountRepositoryProvider = DoubleCheck.provider(() -> new AccountRepository(configProvider.get()));
        // AuthRenewRepository takes the context and preferences rather than configProvider, so it
        // builds a second Config of its own.
        authRenewRepositoryProvider = DoubleCheck.provider(() -> new AuthRenewRepository(context, sharedPreferencesProvider.get()));
        vodServiceProvider = DoubleCheck.provider(() -> new VodService(configProvider.get(), sharedPreferencesProvider.get()));
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // Each call returns a new builder, and each build() creates a new
        // ActivityRetainedComponent over this same singleton.
        return new ActivityRetainedComponentBuilder() {
            @Override
            public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
                return this;
            }

            @Override
            public dagger.hilt.android.components.ActivityRetainedComponent build() {
                return new ActivityRetainedComponent(ApplicationComponent.this);
            }
        };
    }
}
