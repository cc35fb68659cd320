/*
 * Assigns the given SharedPreferences to the fragment's pref field. The class holds no state and
 * cannot be instantiated.
 */
package br.cdn.tv.br.stbnative.presentation.profile.restrictAccess;

import android.content.SharedPreferences;

public final class AdultPasswordFragment_MembersInjector {
    private AdultPasswordFragment_MembersInjector() {
    }

    public static void injectPref(AdultPasswordFragment instance, SharedPreferences pref) {
        instance.pref = pref;
    }
}
