package vimo.co.seven.slidingFragments;

/**
 * The custom workout page of the menu layer.
 */
public interface SlidingFragmentC {
    void openCustomWorkoutSelect();
}
