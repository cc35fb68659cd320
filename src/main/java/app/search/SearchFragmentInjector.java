package app.search;

/** Hilt entry point of a fragment, written by hand; it injects nothing. */
public interface SearchFragmentInjector {
}
