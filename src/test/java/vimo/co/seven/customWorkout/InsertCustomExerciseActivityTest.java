/*
 * Robolectric tests of the screen that adds or edits one exercise in the "Legs" workout. build
 * passes the workout name and an object id, which is null for a new exercise. save clicks the save
 * menu item, waits for the activity to finish and checks RESULT_OK. newUserWithCachedWorkouts
 * saves the shared fixture for a new user with a given unit and reloads
 * CustomWorkoutExercisesSingleton. The tests then read the rows back from Parse and check the
 * unit, the mode and the values that were saved.
 */
package vimo.co.seven.customWorkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.Wait;

@RunWith(RobolectricTestRunner.class)
public class InsertCustomExerciseActivityTest {

    /**
     * Returns an unstarted controller, so a test can choose how far the lifecycle runs.
     */
    private static ActivityController<InsertCustomExerciseActivity> build(String objId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsertCustomExerciseActivity.class)
                .putExtra(InsertCustomExerciseActivity.INPUT_WORKOUT_NAME, "Legs")
                .putExtra(InsertCustomExerciseActivity.INPUT_OBJECT_ID, objId);
        return Robolectric.buildActivity(InsertCustomExerciseActivity.class, intent);
    }

    private static InsertCustomExerciseActivity open(String objId) {
        return build(objId).setup().get();
    }

    private static void save(InsertCustomExerciseActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Saving finishes the activity only after its save work is done, so the test polls
        // isFinishing.
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** A new user's workouts, loaded into the cache the screen shares (an earlier test leaves its own there). */
    private static List<ParseObject> newUserWithCachedWorkouts(String unit) throws Exception {
        List<ParseObject> rows = CustomWorkoutActivityTest.saveWorkouts(PhoneTestData.signUp("unit", unit));
        // Loads this user's rows into the shared singleton and then waits until both workout names
        // are there.
        CustomWorkoutExercisesSingleton.getInstance().reloadListFromParse();
        Wait.until(() -> CustomWorkoutExercisesSingleton.getInstance().getWorkoutList().size() == 2);
        return rows;
    }

    @Test
    public void addsAnExerciseInTheUnitAndModeShown() throws Exception {
        // A "Metric" user, so the new exercise form starts with kg checked.
        newUserWithCachedWorkouts("Metric");
        InsertCustomExerciseActivity activity = open(null);
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_kg)).isChecked());
        ((TextView) activity.findViewById(R.id.name)).setText("Plank");
        // Switches to time mode, so the row below has isRepBased false and uses timeInSec.
        activity.findViewById(R.id.radio_time).performClick();
        ((TextView) activity.findViewById(R.id.time)).setText("45");
        save(activity);

        ParseObject saved = ParseQuery.getQuery("CustomWorkout").whereEqualTo("user", ParseUser.getCurrentUser())
                .whereEqualTo("exerciseName", "Plank").getFirst();
        assertEquals("Legs", saved.getString("workoutName"));
        assertFalse(saved.getBoolean("unit"));
        assertFalse(saved.getBoolean("isRepBased"));
        assertEquals(45, saved.getInt("timeInSec"));
        // "set" is 1 although none was typed. "order" is 3 because Legs already holds orders 1 and
        // 2.
        assertEquals(1, saved.getInt("set"));
        assertEquals(3, saved.getInt("order"));
    }

    @Test
    public void editSavesTheUnitAndModeShown() throws Exception {
        // The user's unit is Imperial, but the row itself is set to kg and time mode. The form
        // below shows kg, so the row's own values win over the user's unit.
        List<ParseObject> rows = newUserWithCachedWorkouts("Imperial");
        ParseObject squat = rows.get(0);
        squat.put("unit", false);
        squat.put("isRepBased", false);
        squat.put("timeInSec", 40);
        squat.save();
        InsertCustomExerciseActivity activity = open(squat.getObjectId());
        TextView time = activity.findViewById(R.id.time);
        // The row loads after setup, so the test polls until its time of 40 is in the form.
        Wait.until(() -> "40".equals(time.getText().toString()));
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_kg)).isChecked());
        ((TextView) activity.findViewById(R.id.rest)).setText("60");
        save(activity);

        squat.fetch();
        assertFalse(squat.getBoolean("unit"));
        assertFalse(squat.getBoolean("isRepBased"));
        assertEquals(40, squat.getInt("timeInSec"));
        assertEquals(60, squat.getInt("rest"));
        // The cached row in the singleton has the new rest too, not only the server row.
        assertEquals(60, CustomWorkoutExercisesSingleton.getInstance().getParseObject(squat.getObjectId()).getInt("rest"));
    }

    /** The device reports no network and the row has not loaded yet: the edit is still saved to that row. */
    @Test
    public void editSavedOfflineBeforeTheRowLoadsUpdatesIt() throws Exception {
        ParseObject squat = newUserWithCachedWorkouts("Imperial").get(0);
        Application app = RuntimeEnvironment.getApplication();
        // With no active network and the broadcast delivered, the app sees the device as offline
        // before the screen opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        InsertCustomExerciseActivity activity = build(squat.getObjectId()).create().start().resume().get();   // the looper has not run the fetch's answer
        ((TextView) activity.findViewById(R.id.name)).setText("Lunge");
        ((TextView) activity.findViewById(R.id.rep)).setText("12");
        // The saved row is the one given by id, not a new one; fetching it shows the new name and
        // rep count.
        save(activity);

        squat.fetch();
        assertEquals("Lunge", squat.getString("exerciseName"));
        assertEquals(12, squat.getInt("rep"));
    }
}
