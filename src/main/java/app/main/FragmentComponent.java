/*
 * Fragment-level Hilt component that fills the SharedPreferences field of the profile screens and
 * hands out the view model factory for fragments. Every inject method reads the same
 * applicationComponent.sharedPreferencesProvider. InjectableFragment.inject reaches that provider
 * too, by casting its generated component to this class. The factory getter builds a new
 * ActivityComponent from the two stored components on each call, so this component keeps no
 * activity-level state of its own.
 */
package app.main;

import android.content.SharedPreferences;

import br.cdn.tv.br.stbnative.presentation.profile.ProfileFragment;
import br.cdn.tv.br.stbnative.presentation.profile.ProfileFragment_GeneratedInjector;
import br.cdn.tv.br.stbnative.presentation.profile.ProfileFragment_MembersInjector;
import br.cdn.tv.br.stbnative.presentation.profile.about.AboutFragment;
import br.cdn.tv.br.stbnative.presentation.profile.about.AboutFragment_GeneratedInjector;
import br.cdn.tv.br.stbnative.presentation.profile.about.AboutFragment_MembersInjector;
import br.cdn.tv.br.stbnative.presentation.profile.language.LanguageFragment;
import br.cdn.tv.br.stbnative.presentation.profile.language.LanguageFragment_GeneratedInjector;
import br.cdn.tv.br.stbnative.presentation.profile.language.LanguageFragment_MembersInjector;
import br.cdn.tv.br.stbnative.presentation.profile.restrictAccess.AdultPasswordFragment;
import br.cdn.tv.br.stbnative.presentation.profile.restrictAccess.AdultPasswordFragment_GeneratedInjector;
import br.cdn.tv.br.stbnative.presentation.profile.restrictAccess.AdultPasswordFragment_MembersInjector;

import app.player.PlayerScreenInjector;
import app.player.PlayerFragmentInjector;
import app.search.SearchFragmentInjector;
import app.channel.ui.ChannelFragmentInjector;
import app.home.rows.RowsFragmentInjector;
import app.home.rows.RowDetailsFragmentInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Code in another package holds this object through an injector interface and casts it back to
 * this class to read applicationComponent, so that field has to stay public.
 */
public final class FragmentComponent implements MainFragmentInjector, PlayerScreenInjector, PlayerFragmentInjector, SearchFragmentInjector, ChannelFragmentInjector, RowsFragmentInjector, RowDetailsFragmentInjector, ProfileFragment_GeneratedInjector, AboutFragment_GeneratedInjector, LanguageFragment_GeneratedInjector, AdultPasswordFragment_GeneratedInjector, DefaultViewModelFactories.FragmentEntryPoint, dagger.hilt.android.components.FragmentComponent, GeneratedComponent {
    public final ApplicationComponent applicationComponent;
    /**
     * The activity's retained component; getHiltInternalFactoryFactory builds the activity component
     * from it.
     */
    public final ActivityRetainedComponent activityComponent;

    /**
     * Neither argument is checked for null; a null one surfaces only when an inject method or
     * getHiltInternalFactoryFactory first dereferences it.
     */
    public FragmentComponent(ApplicationComponent applicationComponent,
                      ActivityRetainedComponent activityComponent) {
        this.applicationComponent = applicationComponent;
        this.activityComponent = activityComponent;
    }

    @Override
    public final void injectAboutFragment(AboutFragment fragment) {
        // The provider is queried on each injection rather than cached here, and its result is
        // cast to SharedPreferences before being set.
        AboutFragment_MembersInjector.injectPref(fragment, (SharedPreferences) applicationComponent.sharedPreferencesProvider.get());
    }

    @Override
    public final void injectAdultPasswordFragment(AdultPasswordFragment fragment) {
        AdultPasswordFragment_MembersInjector.injectPref(fragment, (SharedPreferences) applicationComponent.sharedPreferencesProvider.get());
    }

    @Override
    public final void injectLanguageFragment(LanguageFragment fragment) {
        LanguageFragment_MembersInjector.injectPref(fragment, (SharedPreferences) applicationComponent.sharedPreferencesProvider.get());
    }

    @Override
    public final void injectProfileFragment(ProfileFragment fragment) {
        ProfileFragment_MembersInjector.injectPref(fragment, (SharedPreferences) applicationComponent.sharedPreferencesProvider.get());
    }

    @Override
    public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // A fresh ActivityComponent is built per call, so two calls return factories from separate
        // activity component objects.
        return new ActivityComponent(applicationComponent, activityComponent).getHiltInternalFactoryFactory();
    }
}
