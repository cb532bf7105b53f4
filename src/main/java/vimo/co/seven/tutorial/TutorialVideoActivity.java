package vimo.co.seven.tutorial;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import vimo.co.seven.Constant;
import vimo.co.seven.R;

/**
 * The phone's Freestyle Mode tutorial. The tutorial video is not shipped, so the screen shows its
 * steps as text; Done marks the tutorial finished, which lets the freestyle card start the watch.
 */
public class TutorialVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_video);
    }

    public void clickOnDone(View v) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(Constant.SHARED_PREF_TUTORIAL_FINISHED, true).apply();
        finish();
    }
}
