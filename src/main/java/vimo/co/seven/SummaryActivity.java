package vimo.co.seven;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The summary at the end of a workout, on the phone (root WorkoutActivity) and on the watch
 * (WearActivity).
 */
public class SummaryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("workout")) {
            showPhoneSummary();
        }
    }

    /** Phone: root WorkoutActivity's guided workout (extras starttime, endtime, workout, calories). */
    private void showPhoneSummary() {
        setContentView(R.layout.activity_phone_summary);
        Intent intent = getIntent();
        Workout workout = (Workout) intent.getSerializableExtra("workout");
        long seconds = (intent.getLongExtra("endtime", 0) - intent.getLongExtra("starttime", 0)) / 1000;
        ((TextView) findViewById(R.id.phoneSummaryTime)).setText(String.format("%d:%02d", seconds / 60, seconds % 60));
        ((TextView) findViewById(R.id.phoneSummaryCalories)).setText(Integer.toString(intent.getIntExtra("calories", 0)));
        ((TextView) findViewById(R.id.phoneSummarySets)).setText(Integer.toString(workout.exercises.size() * workout.sets));
    }
}
