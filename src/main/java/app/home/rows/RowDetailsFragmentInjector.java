package app.home.rows;

/** Hilt entry point of a fragment, written by hand; it injects nothing. */
public interface RowDetailsFragmentInjector {
}
