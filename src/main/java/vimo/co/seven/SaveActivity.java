/*
 * Collects the details of a finished set (exercise name, reps or length, weight) over the pages of
 * a ViewPager filled by SavePagerAdapter, and returns them to the caller through setResult. Intent
 * extras provide the defaults: reps (1 if absent), length in milliseconds converted to whole
 * seconds with a minimum of 1, weight, the exercise list and a best-match name. The "logTime" flag
 * selects the time-based pager and leaves reps out of the result. Page callbacks move the pager: a
 * name goes to page 1, reps or length to page 2, and choosing a weight saves at once.
 */
package vimo.co.seven;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SaveActivity extends WearableActivity {
    /**
     * Set to the "weight" extra, or 0 if absent, in onCreate.
     */
    int weightNoUnit = -1;
    boolean useLb = true;
    public String exerciseName;
    public int weight;
    public int reps;
    public int defaultReps;
    public int length;
    ExerciseStore exerciseStore;
    String bestMatchExercise;
    List<String> exercises;
    private boolean logTime = false;
    private boolean voiceOpen = false;
    private int notificationId;
    private ViewPager pager;

    /**
     * Reps and length share page 2, the page that follows the name page.
     */
    public void setReps(int count) {
        reps = count;
        pager.setCurrentItem(2);
    }

    public void setExerciseName(String name) {
        exerciseName = name;
        pager.setCurrentItem(1);
    }

    public void setLength(int seconds) {
        length = seconds;
        pager.setCurrentItem(2);
    }

    /**
     * Sets the name without moving the pager, unlike setExerciseName; the voice result path uses
     * it.
     */
    public void updateExerciseName(final String s) {
        exerciseName = s;
    }

    /**
     * Choosing a weight saves and closes immediately; onSaveClicked doesn't use its View argument.
     */
    public void setWeight(int value) {
        weight = value;
        onSaveClicked(null);
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode, final Intent data) {

        // Request code 0 is the speech request started by onNewVoiceClicked. voiceOpen is cleared
        // first so a later onStop closes the screen again. Only the top recognition result is
        // used, and a cancelled recognition leaves the name unchanged.
        switch (requestCode) {
            case 0:
                voiceOpen = false;
                if (resultCode == RESULT_OK) {
                    ArrayList<String> thingsYouSaid = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    exerciseStore.addExercise(thingsYouSaid.get(0));
                    updateExerciseName(thingsYouSaid.get(0));
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        setAmbientEnabled();

        Intent intent = getIntent();
        exercises = intent.getStringArrayListExtra("exercises");
        weightNoUnit = intent.getIntExtra("weight", 0);

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // Defaults to pounds when MessageListenerService has never stored the flag.
        useLb = sharedPref.getBoolean("user_body_weight_default_unit_lb", true);

        defaultReps = intent.getIntExtra("reps", 1);
        reps = defaultReps;
        // The cast applies to the long before dividing. For example, 2500 ms gives 2 seconds, and
        // 800 ms gives 0, which is raised to 1.
        length = (int) intent.getLongExtra("length", 0) / 1000;
        if (length < 1) {
            length = 1;
        }

        bestMatchExercise = intent.getStringExtra("bestmatchexercise");

        boolean isManual = intent.getBooleanExtra("manuallog", false);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnApplyWindowInsetsListener(new WindowInsetsListener(this));

        logTime = intent.getBooleanExtra("logTime", false);

        SavePagerAdapter pagerAdapter;
        // Both branches differ only in the last adapter flag, which tells the adapter the set is
        // time-based.
        if (!logTime) {
            pagerAdapter = new SavePagerAdapter(this,
                    getFragmentManager(), isManual, false);
        } else {
            pagerAdapter = new SavePagerAdapter(this,
                    getFragmentManager(), isManual, true);
        }

        pager.setAdapter(pagerAdapter);
    }

    public void onNewTextClicked(View v) {
        // Finds the first name not used as a key in MyApplication.mMotions. For example, if
        // "Placeholder" and "Placeholder1" exist, the loop stops at "Placeholder2".
        int exerciseNameNo = 0;
        String newExerciseName = "Placeholder";

        while (MyApplication.mMotions.containsKey(newExerciseName)) {
            exerciseNameNo++;
            newExerciseName = "Placeholder" + exerciseNameNo;
        }

        exerciseStore.addExercise(newExerciseName);
        setExerciseName(newExerciseName);
        Toast.makeText(getApplicationContext(),
                "Created exercise '" + newExerciseName + "', change name on phone later.",
                Toast.LENGTH_LONG).show();
    }

    public void onNewVoiceClicked(View v) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent, 0);
        // Keeps onStop from closing this screen while the recognizer covers it.
        voiceOpen = true;
    }

    public void onSaveClicked(View v) {
        // Without a name, a toast is shown and the activity stays open.
        if (exerciseName == null) {
            Toast.makeText(getApplicationContext(), "No exercise",
                    Toast.LENGTH_LONG).show();
        } else {
            if (notificationId != 0) {
                NotificationManagerCompat notificationManager =
                        NotificationManagerCompat.from(this);
                notificationManager.cancel(notificationId);
            }

            Intent intent = new Intent();
            // A time-based set sends length but no reps; "length" is always in seconds.
            if (!logTime) {
                intent.putExtra("reps", reps);
            }
            intent.putExtra("length", length);
            intent.putExtra("exercise", exerciseName);
            intent.putExtra("weight", weight);
            intent.putExtra("timebased", logTime);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The speech recognizer covers this screen; its result comes back here.
        if (!voiceOpen) {
            // Any other stop ends the activity; because setResult was not called, the caller
            // receives RESULT_CANCELED.
            finish();
        }
    }
}
