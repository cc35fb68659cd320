package app.player;

/** Hilt entry point of a fragment, written by hand; it injects nothing. */
public interface PlayerFragmentInjector {
}
