package vimo.co.seven.slidingFragments;

/**
 * The timer page of the menu layer: logs a set by its time.
 */
public interface SlidingFragmentA {
    /** length in ms */
    void saveTimedWorkout(long length);
}
