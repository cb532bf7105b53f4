package vimo.co.seven;

/** What a workout page tells the screen that runs it: its time is up, and its rep count. */
public interface WorkoutPageListener {

    void onNextPage();

    /** index: the exercise counted across rounds. */
    void setRepCount(int index, int rep);
}
