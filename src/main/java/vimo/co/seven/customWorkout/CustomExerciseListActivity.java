/*
 * The workout name arrives in the intent and selects that workout's exercise list from
 * CustomWorkoutExercisesSingleton; RecyclerListAdapter shows the list. Add and edit both open
 * InsertCustomExerciseActivity for a result with the workout name, and edit also passes the object
 * id. On RESULT_OK the adapter reloads the workout. Copy saves a new Parse object and adds it to
 * the singleton and the adapter only after the save succeeds.
 */
package vimo.co.seven.customWorkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import vimo.co.seven.R;
import vimo.co.seven.customWorkout.helper.OnStartDragListener;
import vimo.co.seven.customWorkout.helper.SimpleItemTouchHelperCallback;

/**
 * The exercises of one workout (extra INPUT_WORKOUT_NAME): drag the handle to reorder, swipe to
 * delete, edit or copy a row, or add an exercise.
 */
public class CustomExerciseListActivity extends AppCompatActivity implements OnStartDragListener {

    /**
     * One request code serves both add and edit, since both end in the same reload.
     */
    private static final int REQUEST_EXERCISE = 1;
    private String workoutName;
    private RecyclerListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_exercise_list);
        workoutName = getIntent().getStringExtra(InsertCustomExerciseActivity.INPUT_WORKOUT_NAME);
        setTitle(workoutName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.exercise_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerListAdapter(this,
                CustomWorkoutExercisesSingleton.getInstance().getExerciseListOfWorkoutName(workoutName),
                this, workoutName);
        recyclerView.setAdapter(adapter);
        // The callback acts on the adapter, so drags and swipes change the adapter's list.
        // onStartDrag passes a drag that a row starts on to this helper.
        itemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(insertIntent(), REQUEST_EXERCISE);
            }
        });
    }

    private Intent insertIntent() {
        Intent intent = new Intent(this, InsertCustomExerciseActivity.class);
        intent.putExtra(InsertCustomExerciseActivity.INPUT_WORKOUT_NAME, workoutName);
        return intent;
    }

    public void onEditClick(String objId) {
        Intent intent = insertIntent();
        intent.putExtra(InsertCustomExerciseActivity.INPUT_OBJECT_ID, objId);
        startActivityForResult(intent, REQUEST_EXERCISE);
    }

    /**
     * Adds a copy of the exercise at the end of this workout.
     */
    public void onCopyClick(String objId) {
        // An id that is not in the singleton's cache copies nothing.
        ParseObject original = CustomWorkoutExercisesSingleton.getInstance().getParseObject(objId);
        if (original == null) {
            return;
        }
        // A new object gets its own id when saved; each data key of the original is copied onto
        // it.
        final ParseObject copy = new ParseObject("CustomWorkout");
        for (String key : original.keySet()) {
            copy.put(key, original.get(key));
        }
        // The copy goes after the workout's last exercise; for example, with orders 1, 2 and 5 it
        // gets 6.
        copy.put("order", CustomWorkoutExercisesSingleton.getInstance().getLargestOrderOfWorkout(workoutName) + 1);
        // saveEventually can hold the save until it can be sent. The callback, and so the list
        // update, runs once the save completes, and adds the copy only if there was no error.
        copy.saveEventually(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    CustomWorkoutExercisesSingleton.getInstance().add(copy);
                    adapter.onItemAdd(copy);
                }
            }
        });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add or edit leaves the list as it was.
        if (requestCode == REQUEST_EXERCISE && resultCode == RESULT_OK) {
            adapter.reloadList(workoutName);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
