/*
 * Injects an AboutFragment; Hilt_AboutFragment casts its component to this.
 */
package br.cdn.tv.br.stbnative.presentation.profile.about;

public interface AboutFragment_GeneratedInjector {
    void injectAboutFragment(AboutFragment fragment);
}
