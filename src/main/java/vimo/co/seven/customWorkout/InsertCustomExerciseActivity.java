/*
 * Creates a CustomWorkout exercise row in Parse, or edits an existing one, from a form. The
 * INPUT_WORKOUT_NAME extra fills in and hides the workout field. The INPUT_OBJECT_ID extra
 * switches to edit mode, and a background fetch then fills the form. The radio handlers keep isLb
 * and isRepBased in step and toggle the rep or time input. The save menu item validates, saves in
 * the background, updates the shared singleton cache and finishes with RESULT_OK; back and home
 * set RESULT_CANCELED.
 */
package vimo.co.seven.customWorkout;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import vimo.co.seven.OnBoardingActivity;
import vimo.co.seven.R;

/**
 * Activity that support adding new exercise or editting existing exercises
 */
public class InsertCustomExerciseActivity extends AppCompatActivity {

    private static final String TAG = "InsertExercise";
    /**
     * Intent extra key; a non-empty value fixes the workout name and hides its field.
     */
    public static final String INPUT_WORKOUT_NAME = "input workout name";
    /**
     * Intent extra key; a non-empty value selects edit mode for the row with that object id.
     */
    public static final String INPUT_OBJECT_ID = "input objid";
    /**
     * Saved as the "unit" field; true means pounds, and add mode switches it to false for metric
     * users.
     */
    private boolean isLb = true;
    private boolean isRepBased = true; //true is rep based, false is time
    private AutoCompleteTextView name;
    private TextView set, rep, time, rest, workout;
    /**
     * Weight picker limited to whole numbers from 0 to 999; its value is saved as "weight".
     */
    private NumberPicker np;
    private AppCompatRadioButton lb, kg, radioButtonRep, radioButtonTime;
    private ProgressDialog dialog;
    private TextInputLayout repInputLayout;
    private TextInputLayout timeInputLayout;

    /**
     * Set in onCreate from INPUT_OBJECT_ID. editExercisePO is that row, replaced by the fetched
     * object when the background fetch returns.
     */
    private boolean isEditExercise = false;
    /**
     * Until the fetch returns, this holds only the id, so a save in between still targets the same
     * row.
     */
    private ParseObject editExercisePO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_custom_exercise);
        // Must follow setContentView so the radio buttons exist when the click listeners are
        // attached.
        ButterKnife.bind(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        np = (NumberPicker) findViewById(R.id.weightNumberPicker);
        np.setMaxValue(999);
        np.setMinValue(0);
        np.setValue(0);
        repInputLayout = (TextInputLayout) findViewById(R.id.repinputlayout);
        timeInputLayout = (TextInputLayout) findViewById(R.id.timeinputlayout);
        workout = (TextView) findViewById(R.id.workoutname);
        name = (AutoCompleteTextView) findViewById(R.id.name);
        set = (TextView) findViewById(R.id.set);
        rep = (TextView) findViewById(R.id.rep);
        time = (TextView) findViewById(R.id.time);
        rest = (TextView) findViewById(R.id.rest);
        lb = (AppCompatRadioButton) findViewById(R.id.radio_lb);
        kg = (AppCompatRadioButton) findViewById(R.id.radio_kg);
        radioButtonRep = (AppCompatRadioButton) findViewById(R.id.radio_rep);
        radioButtonTime = (AppCompatRadioButton) findViewById(R.id.radio_time);

        // Suggestions only; any typed exercise name is accepted.
        String[] exerciseKeys = getResources().getStringArray(R.array.exercisekeys);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, exerciseKeys);
        name.setAdapter(adapter);


        final TextInputLayout workoutbox = (TextInputLayout) findViewById(R.id.workoutbox);
        // An empty or absent extra leaves the workout field visible for the user to fill in.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(INPUT_WORKOUT_NAME))) {
            workoutbox.setVisibility(View.GONE);
            workout.setText(getIntent().getStringExtra(INPUT_WORKOUT_NAME));
        }
        if (TextUtils.isEmpty(getIntent().getStringExtra(INPUT_OBJECT_ID))) {
            // This is adding exercise mode
            isEditExercise = false;
            // In add mode the unit defaults to the user's "unit" setting: Metric checks kg and
            // clears isLb, otherwise pounds stays selected.
            if(ParseUser.getCurrentUser().getString("unit").equals(OnBoardingActivity.UNIT.Metric.name())){ // Metric
               kg.setChecked(true);
               isLb = false;
            }

        } else {
            isEditExercise = true;
            // The workout field is hidden in edit mode too; the fetched workoutName is set into it
            // for saving.
            workoutbox.setVisibility(View.GONE);
            editExercisePO = ParseObject.createWithoutData("CustomWorkout", getIntent().getStringExtra(INPUT_OBJECT_ID));


            final ParseQuery<ParseObject> query = ParseQuery.getQuery("CustomWorkout");
            // Fills the form asynchronously; until then the fields keep their empty defaults.
            query.getInBackground(getIntent().getStringExtra(INPUT_OBJECT_ID), new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        editExercisePO = object;
                        workout.setText(object.getString("workoutName"));
                        name.setText(object.getString("exerciseName"));
                        set.setText((Integer.toString(object.getInt("set"))));
                        rep.setText((Integer.toString(object.getInt("rep"))));
                        time.setText((Integer.toString(object.getInt("timeInSec"))));
                        rest.setText((Integer.toString(object.getInt("rest"))));
                        np.setValue(object.getInt("weight"));
                        // The flags mirror the loaded row, so a save without touching the radios
                        // keeps its unit and mode.
                        isLb = object.getBoolean("unit");
                        isRepBased = object.getBoolean("isRepBased");
                        // "unit" true means pounds, as isLb.
                        if (object.getBoolean("unit")) {
                            lb.setChecked(true);
                            kg.setChecked(false);
                        } else {
                            lb.setChecked(false);
                            kg.setChecked(true);
                        }
                        if (object.getBoolean("isRepBased")) {
                            radioButtonRep.setChecked(true);
                            radioButtonTime.setChecked(false);
                            repInputLayout.setVisibility(View.VISIBLE);
                            timeInputLayout.setVisibility(View.GONE);
                        } else {
                            radioButtonRep.setChecked(false);
                            radioButtonTime.setChecked(true);
                            repInputLayout.setVisibility(View.GONE);
                            timeInputLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On failure the form stays empty, and editExercisePO remains the id-only
                        // object.
                        showSnackBar(workoutbox, "Error getting info");
                    }
                }
            });
        }

    }

    /**
     * Checks run in order: workout name, exercise name, then reps or time for the current mode. An
     * empty set count becomes 1 and an empty rest becomes 0. Each failed check shows a message and
     * returns without saving.
     */
    private void saveWorkoutExercise() {
        String workoutName = workout.getText().toString();
        String inputName = name.getText().toString();
        String inputSet = set.getText().toString();
        String inputRep = rep.getText().toString();
        String inputTime = time.getText().toString();
        String inputRestTime = rest.getText().toString();
        if (TextUtils.isEmpty(workoutName)) {
            showSnackBar(workout, "Missing workout name");
        } else if (TextUtils.isEmpty(inputName)) {
            showSnackBar(name, "Missing exercise name");
        } else {
            if (TextUtils.isEmpty(inputSet)) {
                inputSet = "1";
            }
            if (isRepBased && TextUtils.isEmpty(inputRep)) {
                showSnackBar(rep, "Missing exercise reps");
            } else {
                // In rep mode the reps must parse to more than 0; 0 stops the save with a message.
                if (isRepBased) {
                    if (TextUtils.isEmpty(inputRep)) {
                        showSnackBar(rep, "Missing exercise reps");
                        return;
                    } else if (Integer.parseInt(inputRep) <= 0) {
                        showSnackBar(rep, "Reps must be greater than 0");
                        return;
                    }
                }
                // In time mode the seconds must be greater than 0; the message is shown on the rep
                // view.
                if (!isRepBased) {
                    if (TextUtils.isEmpty(inputTime)) {
                        showSnackBar(rep, "Missing exercise time");
                        return;
                    } else if (Integer.parseInt(inputTime) <= 0) {
                        showSnackBar(rep, "Time must be greater than 0");
                        return;
                    }
                }
                // An empty rest field means no rest, stored as 0.
                if (TextUtils.isEmpty(inputRestTime)) {
                    inputRestTime = "0";
                }
                Log.d(TAG, "onClick: " + inputName + " set " + inputSet + " rep " + inputRep + " resttime " + inputRestTime + " weight " + np.getValue() + isLb);

                // Stays up until the save callback dismisses it.
                dialog = ProgressDialog.show(this, "", "Saving...", true);
                /**
                 * Add the exercise to Parse
                 */
                final ParseObject exercise;
                // Editing reuses the edited row, so the save updates it instead of creating a new
                // one.
                if (isEditExercise) {
                    exercise = editExercisePO;
                } else {
                    exercise = new ParseObject("CustomWorkout");
                }
                // The user pointer is the field reloadListFromParse filters on, so the row shows
                // up on a later reload.
                exercise.put("user", ParseUser.getCurrentUser());
                exercise.put("workoutName", workoutName);
                exercise.put("exerciseName", inputName);
                exercise.put("set", Integer.parseInt(inputSet));
                exercise.put("weight", np.getValue());
                exercise.put("unit", isLb);
                exercise.put("isRepBased", isRepBased);
                // Only the active measure is written; when editing, the other field keeps its
                // stored value.
                if (isRepBased) {
                    exercise.put("rep", Integer.parseInt(inputRep));
                } else {
                    exercise.put("timeInSec", Integer.parseInt(inputTime));
                }
                exercise.put("rest", Integer.parseInt(inputRestTime));

                // New rows go last: largest order 4 gives 5, and an empty workout gives 1. Edits
                // keep their order. The value comes from the cache, so it depends on the cache
                // being loaded.
                if (!isEditExercise) {
                    //to keep order of added exercise
                    exercise.put("order", CustomWorkoutExercisesSingleton.getInstance().getLargestOrderOfWorkout(workoutName) + 1);
                }
                final ParseObject exerciseToSave = exercise;
                // On success the callback updates the shared cache, so the list reflects the change
                // without a reload, and closes this screen with RESULT_OK. On error, offline too,
                // the form stays open with the message.
                exercise.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Guarded because the dialog may already be gone; nulling it avoids a
                        // second dismiss.
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                        if (e == null) {
                            // add appends the saved row, which now has an id, and recounts the
                            // workouts. edit copies the saved fields onto the cached row with that
                            // id.
                            if (!isEditExercise) {
                                CustomWorkoutExercisesSingleton.getInstance().add(exerciseToSave);
                            } else {
                                CustomWorkoutExercisesSingleton.getInstance().edit(exerciseToSave);
                            }
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Log.e(TAG, "done: " + e.toString());
                            showSnackBar(name, e.toString());
                        }
                    }
                });
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Sets RESULT_CANCELED before the default back handling closes the screen.
        setResultCancelled();
        super.onBackPressed();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom_workout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home cancels and closes at once. Save does not close here; the save callback finishes
        // the screen only on success.
        switch (item.getItemId()) {
            case android.R.id.home:
                setResultCancelled();
                finish();
                break;
            case R.id.menu_save:
                saveWorkoutExercise();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends an empty intent with RESULT_CANCELED.
     */
    private void setResultCancelled() {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
    }

    @OnClick(R.id.radio_lb)
    protected void clickOnRadioLb() {
        // Only the flag changes; the radio group handles the checked state.
        isLb = true;
    }

    @OnClick(R.id.radio_kg)
    protected void clickOnRadioKg() {
        isLb = false;
    }

    @OnClick(R.id.radio_rep)
    protected void clickOnRadioRep() {
        // Shows the rep field and hides the time field; a value left in the hidden field is not
        // saved in this mode.
        isRepBased = true;
        repInputLayout.setVisibility(View.VISIBLE);
        timeInputLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.radio_time)
    protected void clickOnRadioTime() {
        // Switches to time mode, so saving requires a positive time in seconds instead of reps.
        isRepBased = false;
        repInputLayout.setVisibility(View.GONE);
        timeInputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a long Snackbar attached to the given view.
     */
    private void showSnackBar(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

}
