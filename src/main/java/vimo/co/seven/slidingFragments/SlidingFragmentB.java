package vimo.co.seven.slidingFragments;

/**
 * The log page of the menu layer: logs a set by hand.
 */
public interface SlidingFragmentB {
    void saveManualLog();
}
