/*
 * Sets a ProfileFragment's injected preferences; the private constructor leaves only the static
 * method.
 */
package br.cdn.tv.br.stbnative.presentation.profile;

import android.content.SharedPreferences;

public final class ProfileFragment_MembersInjector {
    private ProfileFragment_MembersInjector() {
    }

    public static void injectPref(ProfileFragment instance, SharedPreferences pref) {
        instance.pref = pref;
    }
}
