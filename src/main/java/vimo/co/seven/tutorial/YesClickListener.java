package vimo.co.seven.tutorial;

import android.content.Intent;
import android.view.View;

/**
 * Yes to the tutorial: the phone plays it (/startTutorial), and the watch waits on the screen
 * that ends it.
 */
public class YesClickListener implements View.OnClickListener {

    private final WelcomeActivity activity;

    public YesClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendMessage("/startTutorial");
        activity.startActivity(new Intent(activity, DismissActivity.class));
        activity.finish();
    }
}
