package vimo.co.seven.customWorkout.Log;

/**
 * What the pages of the log screen report back: the count (reps or seconds) and then the weight.
 */
public interface WorkoutLogCallback {

    void setCount(int count);

    void onCountPicked(int count);

    void onSaved(int weight);
}
