/*
 * Injects a LanguageFragment; Hilt_LanguageFragment casts its component to this.
 */
package br.cdn.tv.br.stbnative.presentation.profile.language;

public interface LanguageFragment_GeneratedInjector {
    void injectLanguageFragment(LanguageFragment fragment);
}
