/*
 * onCreate registers on EventBus and asks CustomWorkoutExercisesSingleton to reload from Parse.
 * The FinishLoadingCustomWorkoutEvent, delivered on the main thread, either fills the list or puts
 * the load error in the empty view. showWorkouts rebuilds two lists in step, the raw names used
 * for clicks and the row texts in the adapter, then sends all workouts to the watch. loaded keeps
 * onResume from showing anything before the first load succeeds.
 */
package vimo.co.seven.customWorkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.milanor.Constant;
import com.milanor.CustomWorkoutList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Map;

import vimo.co.seven.MyApplication;
import vimo.co.seven.R;

/**
 * The user's custom workouts, loaded by CustomWorkoutExercisesSingleton. A workout opens its
 * exercises; the add button starts a new workout. Each time the list is shown it is sent to the
 * watch.
 */
public class CustomWorkoutActivity extends AppCompatActivity {

    /**
     * Kept in the same order as the adapter rows, so a clicked position picks the matching workout
     * name.
     */
    private final ArrayList<String> workoutNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView empty;
    /**
     * False until the first successful load event; after that, each onResume rebuilds the list.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_workout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView list = (ListView) findViewById(R.id.workout_list);
        empty = (TextView) findViewById(R.id.empty);
        list.setEmptyView(empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CustomWorkoutActivity.this, CustomExerciseListActivity.class);
                intent.putExtra(InsertCustomExerciseActivity.INPUT_WORKOUT_NAME, workoutNames.get(position));
                startActivity(intent);
            }
        });
        findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CustomWorkoutActivity.this, InsertCustomExerciseActivity.class));
            }
        });

        // Registered before the reload starts, so the finish event reaches this screen even if it
        // arrives at once.
        EventBus.getDefault().register(this);
        CustomWorkoutExercisesSingleton.getInstance().reloadListFromParse();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a workout or the insert screen: names, counts and exercises may have changed.
        if (loaded) {
            showWorkouts();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from holding or calling a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLoading(FinishLoadingCustomWorkoutEvent event) {
        if (event.getStatusCode() == FinishLoadingCustomWorkoutEvent.STATUS_SUCCESS) {
            loaded = true;
            showWorkouts();
        } else {
            // The error text goes into the empty view, which the list shows while it has no rows.
            empty.setText(R.string.custom_workout_load_error);
        }
    }

    private void showWorkouts() {
        // Both lists are cleared together so their positions keep matching.
        workoutNames.clear();
        adapter.clear();
        for (Map.Entry<String, Integer> entry : CustomWorkoutExercisesSingleton.getInstance().getWorkoutList().entrySet()) {
            workoutNames.add(entry.getKey());
            // The row text formats the workout name together with the map's integer value for it.
            adapter.add(getString(R.string.custom_workout_row, entry.getKey(), entry.getValue()));
        }
        // Puts the normal empty text back, in case a load error had replaced it.
        empty.setText(R.string.custom_workout_empty);
        syncToWatch();
    }

    /**
     * Puts the user's workouts on the data layer for the watch's custom workout list.
     */
    private void syncToWatch() {
        CustomWorkoutList workouts = new CustomWorkoutList();
        // The whole list goes as one Gson JSON string under a single key at a fixed path, so each
        // put replaces the previous data item there.
        workouts.addAll(CustomWorkoutExercisesSingleton.getInstance().getCustomWorkoutArrayList());
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create(Constant.SYNC_CUSTOM_WORKOUT_LOCATION);
        putDataMapReq.getDataMap().putString(Constant.SYNC_CUSTOM_WORKOUT, new Gson().toJson(workouts));
        Wearable.DataApi.putDataItem(MyApplication.mGoogleApiClient, putDataMapReq.asPutDataRequest());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
