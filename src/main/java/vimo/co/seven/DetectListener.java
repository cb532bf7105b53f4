package vimo.co.seven;

/**
 * What MotionDetector2 tells the screen while it counts.
 */
public interface DetectListener extends SaveListener {
    /** A set is under way: count reps so far, set the number of the set since the last reset. */
    void showRepCount(int count, int set);

    /** The saved motion the set looks like so far, or null. */
    void showExerciseName(String name);

    /** The set is over: MotionDetector2.getCurrentSet() holds it, and the rest begins. */
    void onMotionStarted();

    /** The movement stopped before it made a set. */
    void onDetectionIdle();
}
