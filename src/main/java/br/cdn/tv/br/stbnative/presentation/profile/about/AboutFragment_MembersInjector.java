/*
 * Sets an AboutFragment's injected preferences; the private constructor leaves only the static
 * method.
 */
package br.cdn.tv.br.stbnative.presentation.profile.about;

import android.content.SharedPreferences;

public final class AboutFragment_MembersInjector {
    private AboutFragment_MembersInjector() {
    }

    public static void injectPref(AboutFragment instance, SharedPreferences pref) {
        instance.pref = pref;
    }
}
