/*
 * Shows the sets finished in a custom workout and sends them to the phone to be saved. It reads
 * the list that CustomWorkoutTabActivity put in the ObjectStore under "summary" and keeps only
 * CompletedExercise entries marked finished, so rest items and unfinished sets drop out. Each kept
 * set becomes one row; when at least one set is kept, all of them are sent as JSON with the
 * "saveCustomWorkout" action.
 */
package vimo.co.seven.customWorkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableListView;
import android.util.Log;

import com.google.gson.Gson;
import com.milanor.items.CompletedExercise;
import com.milanor.items.WorkoutItem;

import java.util.ArrayList;
import java.util.List;

import vimo.co.seven.R;
import vimo.co.seven.ObjectStore;
import vimo.co.seven.customizedViews.CustomizedCurvedHeader;
import vimo.co.seven.summarylist.SummaryListAdapter;
import vimo.co.seven.summarylist.SummaryListItem;
import vimo.co.seven.trainer.sync.SendPhoneMessageIntentService;

public class CustomWorkoutSummaryActivity extends WearableActivity implements WearableListView.ClickListener {

    /**
     * Holds the kept sets in the same order as the rows shown.
     */
    ArrayList<CompletedExercise> selectedItems = new ArrayList<>();

    @Override
    public void onTopEmptyRegionClick() {

    }

    /**
     * Taps on rows do nothing.
     */
    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAmbientEnabled();
        setContentView(R.layout.fragment_cus_workout_summary);

        List<SummaryListItem> items = new ArrayList<>();
        // Unchecked cast; whatever was stored under "summary" must be an ArrayList of WorkoutItem.
        ArrayList<WorkoutItem> workoutItems = (ArrayList<WorkoutItem>) ObjectStore.getInstance().get("summary");
        // Nothing stored, e.g. when the activity is opened directly, closes it at once.
        if (workoutItems == null) {
            finish();
        } else {
            for (int i = 0; i < workoutItems.size(); i++) {
                if (workoutItems.get(i) instanceof CompletedExercise) {
                    CompletedExercise item = (CompletedExercise) workoutItems.get(i);
                    if (item.isFinished()) {
                        Log.d("CustomWorkoutSummaryAc", "index " + i + " name " + item.getName());
                        selectedItems.add(item);
                        // Rep-based sets read like "Squat 12 reps"; others use the duration, like
                        // "Plank 30 secs".
                        String summaryString = item.getName() + " " + (item.isRepBased() ? (item.getRepCount() + " reps") : (item.getDurationSeconds() + " secs"));
                        items.add(new SummaryListItem(summaryString));
                    }
                }
            }

            WearableListView listView = (WearableListView) findViewById(R.id.list);
            CustomizedCurvedHeader head = (CustomizedCurvedHeader) findViewById(R.id.listTitle);
            // With no finished sets nothing is sent to the phone; the header says so and the empty
            // list is still attached.
            if (selectedItems.size() == 0) {
                head.setTitle("No Summary, empty list");
            } else {
                Gson gsonBuilder = new Gson();
                String selectedItemsJson = gsonBuilder.toJson(selectedItems);
                Intent startIntent = new Intent(this, SendPhoneMessageIntentService.class);
                startIntent.putExtra("action type", "saveCustomWorkout");
                startIntent.putExtra("saveCustomWorkout", selectedItemsJson);
                startService(startIntent);
            }

            listView.setAdapter(new SummaryListAdapter(this, items));
            listView.setClickListener(this);
        }
    }
}
