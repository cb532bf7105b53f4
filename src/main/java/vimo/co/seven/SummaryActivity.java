package vimo.co.seven;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

/**
 * The summary at the end of a workout, on the phone (root WorkoutActivity) and on the watch
 * (WearActivity).
 */
public class SummaryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("nameList")) {
            showWatchSummary();
        } else if (getIntent().hasExtra("workout")) {
            showPhoneSummary();
        }
    }

    /**
     * Watch: WearActivity's trainer workout (extras startTime, workoutObjId, round, nameList and
     * lengthList of one round, repList per exercise of each round). Shows the sets and puts
     * /logworkout for the phone to log them: one entry per exercise of each round in
     * names, lengths (seconds) and reps.
     */
    private void showWatchSummary() {
        setContentView(R.layout.activity_wear_summary);
        Intent intent = getIntent();
        long startTime = intent.getLongExtra("startTime", 0);
        int round = intent.getIntExtra("round", 0);
        ArrayList<String> nameList = intent.getStringArrayListExtra("nameList");
        ArrayList<Integer> lengthList = intent.getIntegerArrayListExtra("lengthList");
        int[] repList = intent.getIntArrayExtra("repList");

        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> lengths = new ArrayList<>();
        ArrayList<Integer> reps = new ArrayList<>();
        StringBuilder sets = new StringBuilder();
        for (int i = 0; i < nameList.size() * round; i++) {
            names.add(nameList.get(i % nameList.size()));
            lengths.add(lengthList.get(i % nameList.size()));
            reps.add(repList[i]);
            sets.append(getString(R.string.wear_summary_set, names.get(i), repList[i])).append('\n');
        }
        ((TextView) findViewById(R.id.wearSummarySets)).setText(sets.toString().trim());

        PutDataMapRequest request = PutDataMapRequest.create("/logworkout");
        request.getDataMap().putLong("startTime", startTime);
        request.getDataMap().putString("workoutObjId", intent.getStringExtra("workoutObjId"));
        request.getDataMap().putStringArrayList("names", names);
        request.getDataMap().putIntegerArrayList("lengths", lengths);
        request.getDataMap().putIntegerArrayList("reps", reps);
        Wearable.DataApi.putDataItem(MyApplication.mGoogleApiClient, request.asPutDataRequest());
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
