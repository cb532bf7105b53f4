/*
 * Shows the last tutorial screen with ambient mode on. When proceedFinishTutorial runs as a view
 * handler, it stores "tutorial_finished" as true in the default preferences, starts DetectActivity
 * and finishes itself so Back doesn't return here.
 */
package vimo.co.seven.tutorial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.activity.WearableActivity;
import android.view.View;

import vimo.co.seven.DetectActivity;
import vimo.co.seven.R;

public class DismissActivity extends WearableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dismiss);

        setAmbientEnabled();
    }

    public void proceedFinishTutorial(View view){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("tutorial_finished", true);
        // apply() writes in the background, so DetectActivity starts without waiting for the save.
        editor.apply();
        startActivity(new Intent(this, DetectActivity.class));
        finish();
    }
}
