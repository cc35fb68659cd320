/*
 * Injects a ProfileFragment; Hilt_ProfileFragment casts its component to this.
 */
package br.cdn.tv.br.stbnative.presentation.profile;

public interface ProfileFragment_GeneratedInjector {
    void injectProfileFragment(ProfileFragment fragment);
}
