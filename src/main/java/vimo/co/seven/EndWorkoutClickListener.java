package vimo.co.seven;

import android.view.View;

/** The pause screen's End: leaves the workout (WearActivity tells the phone to stop). */
public class EndWorkoutClickListener implements View.OnClickListener {

    private final WearActivity activity;

    public EndWorkoutClickListener(WearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
