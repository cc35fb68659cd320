/*
 * Gives Hilt's view-model factory one provider per view model, each building its instance from the
 * application component's providers. viewModelKeys lists the same eight classes that the provider
 * map holds, so a new view model goes into both. The assisted map is empty.
 */
package app.main;

import androidx.lifecycle.ViewModel;


import br.cdn.tv.br.stbnative.presentation.ChannelViewModel;
import br.cdn.tv.br.stbnative.presentation.MainViewModel;
import br.cdn.tv.br.stbnative.presentation.auth.LoginViewModel;
import br.cdn.tv.br.stbnative.presentation.channel.PlayerViewModel;
import br.cdn.tv.br.stbnative.presentation.compose.confirmEmail.EmailConfirmViewModel;
import br.cdn.tv.br.stbnative.presentation.drm.DrmViewModel;
import br.cdn.tv.br.stbnative.presentation.player.VodViewModel;
import br.cdn.tv.br.stbnative.presentation.profile.restrictAccess.AdultPasswordViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

/**
 * Hilt view-model component: one per view model, creating it with its injected constructor.
 */
public final class ViewModelComponent implements dagger.hilt.android.components.ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    /**
     * The application-wide component whose providers supply every dependency these view models
     * take.
     */
    public final ApplicationComponent applicationComponent;

    public ViewModelComponent(ApplicationComponent applicationComponent) {
        this.applicationComponent = applicationComponent;
    }

    /** The view models made through this component. */
    public static Map<Class<?>, Boolean> viewModelKeys() {
        // A fresh map on each call, with every class mapped to true.
        Map<Class<?>, Boolean> keys = new HashMap<>();
        for (Class<?> type : new Class<?>[]{PlayerViewModel.class, ChannelViewModel.class, MainViewModel.class, DrmViewModel.class, LoginViewModel.class, AdultPasswordViewModel.class, EmailConfirmViewModel.class, VodViewModel.class}) {
            keys.put(type, true);
        }
        return keys;
    }

    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
        ApplicationComponent app = applicationComponent;
        // Each lambda fetches its dependencies with get() only when invoked, so every request to a
        // provider builds a new view model.
        Map<Class<?>, Provider<ViewModel>> map = new HashMap<>();
        // PlayerViewModel takes the most dependencies: preferences, then the channels,
        // auth-renewal and account repositories, in this constructor order.
        map.put(PlayerViewModel.class, () -> new PlayerViewModel(app.sharedPreferencesProvider.get(), app.channelsRepositoryProvider.get(), app.authRenewRepositoryProvider.get(), app.accountRepositoryProvider.get()));
        map.put(ChannelViewModel.class, () -> new ChannelViewModel(app.channelsRepositoryProvider.get()));
        // MainViewModel takes no constructor arguments.
        map.put(MainViewModel.class, MainViewModel::new);
        map.put(DrmViewModel.class, () -> new DrmViewModel(app.sharedPreferencesProvider.get(), app.channelsRepositoryProvider.get()));
        map.put(LoginViewModel.class, () -> new LoginViewModel(app.authRenewRepositoryProvider.get()));
        map.put(AdultPasswordViewModel.class, () -> new AdultPasswordViewModel(app.accountRepositoryProvider.get()));
        map.put(EmailConfirmViewModel.class, () -> new EmailConfirmViewModel(app.accountRepositoryProvider.get(), app.sharedPreferencesProvider.get()));
        // VodViewModel is the only view model here that uses the VOD service.
        map.put(VodViewModel.class, () -> new VodViewModel(app.vodServiceProvider.get()));
        return map;
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        // No assisted view models are built here, so the factory gets an empty map.
        return Collections.emptyMap();
    }
}
