/*
 * Hides the pause icon through WorkoutTabListener when the animation it listens to ends; the start
 * and repeat callbacks do nothing.
 */
package vimo.co.seven.customWorkout;

import android.view.animation.Animation;

/**
 * Hides the pause icon once its pulse has played.
 */
public class PauseAnimationListener implements Animation.AnimationListener {

    private final WorkoutTabListener listener;

    public PauseAnimationListener(WorkoutTabListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        listener.setPauseIconVisible(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
