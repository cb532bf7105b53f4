/*
 * Lists the custom workouts saved as JSON in the "CUSTOM_workout" default preference and lets the
 * user pick one. onCreate parses the list with Gson and builds one list row per workout, with an
 * icon chosen from its name; when nothing is stored it shows a toast and finishes. A tap finds the
 * workout by its displayed name, puts its exercise list in the ObjectStore under "input custom
 * workout", and starts CustomWorkoutTabActivity, which reads it from there.
 */
package vimo.co.seven.customWorkout;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableListView;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.milanor.CustomWorkout;
import com.milanor.CustomWorkoutList;

import java.util.ArrayList;

import vimo.co.seven.R;
import vimo.co.seven.ObjectStore;
import vimo.co.seven.list.ExerciseListAdapter;
import vimo.co.seven.list.ExerciseListItem;

public class CustomWorkoutSelectActivity extends WearableActivity implements WearableListView.ClickListener {

    /**
     * Static, so they are loaded from resources once and shared by later instances; paired by
     * index, so file i belongs to key i.
     */
    private static String[] exerciseKeys;
    private static String[] exerciseFiles;
    private WearableListView listView;
    private ArrayList<ExerciseListItem> items = new ArrayList<>();
    private ArrayList<CustomWorkout> workouts;

    /**
     * Lowercases the name and returns the drawable of the first key it contains, so the order of
     * the resource array decides between keys. For example, with keys a then b, a name containing
     * both gets a's icon. With no match it falls back to the generic drawable.
     */
    private int findIconId(String name) {
        name = name.toLowerCase();
        for (int i = 0; i < exerciseKeys.length; i++) {
            if (name.contains(exerciseKeys[i])) {
                return getResources().getIdentifier(exerciseFiles[i], "drawable", getPackageName());
            }
        }
        return R.drawable.generic;
    }

    /**
     * The toast uses the application context, so it still shows after finish closes the screen.
     */
    private void showEmptyMessage() {
        Toast.makeText(getApplicationContext(), "Empty list, please add a new workout on phone and sync to watch", Toast.LENGTH_LONG).show();
        finish();
    }

    private void populateList() {
        ExerciseListAdapter adapter = new ExerciseListAdapter(CustomWorkoutSelectActivity.this, items, false);
        listView.setAdapter(adapter);
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    /**
     * Matches on the displayed text, so of two workouts with the same name the first one wins. If
     * nothing matches, the store keeps whatever it held before, and the tab activity is started
     * anyway.
     */
    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        TextView textView = (TextView) viewHolder.itemView.findViewById(R.id.text);
        String name = textView.getText().toString();
        Log.d("CusWorkSelectActi", "onClick: gettext " + name);
        for (int i = 0; i < workouts.size(); i++) {
            if (workouts.get(i).getName().equals(name)) {
                ObjectStore.getInstance().put("input custom workout", workouts.get(i).getExerciseList());
                break;
            }
        }
        startActivity(new Intent(CustomWorkoutSelectActivity.this, CustomWorkoutTabActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_workout_select);

        listView = (WearableListView) findViewById(R.id.wearable_list);

        TextView title = (TextView) findViewById(R.id.titleTextView);
        Typeface face = Typeface.createFromAsset(getAssets(),
                "fonts/dosis_300.ttf");
        title.setTypeface(face);

        // Only exerciseKeys is checked, because both arrays are filled together.
        if (exerciseKeys == null) {
            exerciseKeys = getResources().getStringArray(R.array.exercisekeys);
            exerciseFiles = getResources().getStringArray(R.array.exercisefiles);
        }

        listView.setClickListener(this);

// load from shared preference
        String prevWorkouts = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("CUSTOM_workout", null);

        // Covers both a missing preference (null default) and an empty string.
        if (TextUtils.isEmpty(prevWorkouts)) {
            showEmptyMessage();
        } else {
            Gson gsonBuilder = new Gson();
            // Gson can return null here, e.g. for the JSON literal null, which the next check
            // handles, as it does an empty list.
            workouts = gsonBuilder.fromJson(prevWorkouts, CustomWorkoutList.class);
            if (workouts == null || workouts.isEmpty()) {
                showEmptyMessage();
            } else {
// check and display each item inside the pre-defined workout list
                for (int i = 0; i < workouts.size(); i++) {
                    String name = workouts.get(i).getName();
                    // The count argument is 0 for every row.
                    items.add(new ExerciseListItem(findIconId(name), name, 0));
                }
                populateList();
            }
        }
    }
}
