package vimo.co.seven.customWorkout;

/**
 * What the pages of a custom workout ask of the screen that holds them.
 */
public interface WorkoutTabListener {

    /** The pager landed on page next_tab_index; swipe_direction is 1 forwards, -1 backwards. */
    void onTabChanged(int next_tab_index, int swipe_direction);

    void setPauseIconVisible(boolean visible);

    void nextPage();

    void onSetFinished();

    void onRestFinished();

    void onTimerTick();

    /** Shows the last set the motion detection counted on the exercise page, if it is that exercise. */
    void refreshExerciseFragment();

    void onEvent(String event);

    /** Ends the workout and shows the summary of the sets done. */
    void finishWorkout();
}
