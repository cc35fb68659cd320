/*
 * Sets a LanguageFragment's injected preferences; the private constructor leaves only the static
 * method.
 */
package br.cdn.tv.br.stbnative.presentation.profile.language;

import android.content.SharedPreferences;

public final class LanguageFragment_MembersInjector {
    private LanguageFragment_MembersInjector() {
    }

    public static void injectPref(LanguageFragment instance, SharedPreferences pref) {
        instance.pref = pref;
    }
}
