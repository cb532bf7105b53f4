/*
 * Declining the tutorial records "tutorial_finished" in the default preferences, opens
 * DetectActivity and finishes the welcome screen, so Back does not return to it.
 */
package vimo.co.seven.tutorial;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import vimo.co.seven.DetectActivity;

/**
 * No to the tutorial: it counts as seen, and the counting screen opens.
 */
public class NoClickListener implements View.OnClickListener {

    private final WelcomeActivity activity;

    public NoClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // apply updates the in-memory preferences at once, so the flag is already visible when the
        // next screen reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("tutorial_finished", true).apply();
        activity.startActivity(new Intent(activity, DetectActivity.class));
        activity.finish();
    }
}
