/*
 * Declares the method that injects an AdultPasswordFragment's members.
 */
package br.cdn.tv.br.stbnative.presentation.profile.restrictAccess;

public interface AdultPasswordFragment_GeneratedInjector {
    void injectAdultPasswordFragment(AdultPasswordFragment fragment);
}
