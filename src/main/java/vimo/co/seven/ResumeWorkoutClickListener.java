package vimo.co.seven;

import android.view.View;

/** The pause screen's Resume: the workout and the phone's video go on. */
public class ResumeWorkoutClickListener implements View.OnClickListener {

    private final WearActivity activity;

    public ResumeWorkoutClickListener(WearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resumeWorkout(true);
    }
}
