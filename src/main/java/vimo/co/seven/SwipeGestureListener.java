package vimo.co.seven;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * An up or down swipe pauses the workout, or resumes it when it is paused (also when it was left
 * and came back paused, with no pause screen); sideways swipes are left to the pages.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final WearActivity activity;

    public SwipeGestureListener(WearActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(velocityY) <= Math.abs(velocityX)) {
            return false;
        }
        if (WearActivity.paused) {
            activity.resumeWorkout(true);
        } else {
            activity.pauseWorkout(true);
        }
        return true;
    }
}
