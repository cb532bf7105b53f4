package vimo.co.seven.slidingFragments;

/**
 * The motions page of the menu layer: before it opens a motion screen (list, view, clear) the
 * counting screen leaves the set it shows, which may name a motion about to change.
 */
public interface SlidingFragmentD {
    void showDetecting();
}
