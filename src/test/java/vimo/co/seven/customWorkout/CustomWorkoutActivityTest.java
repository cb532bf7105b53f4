/*
 * Robolectric tests of the phone screen that lists a user's custom workouts. saveWorkouts stores
 * three exercise rows for a new user on the Parse server, two under "Legs" and one under "Arms",
 * and other test classes reuse it as their fixture. openList starts CustomWorkoutActivity and
 * waits until the adapter shows one entry per workout name. The tests then check the list text and
 * the intent started by a click, or the JSON the activity puts in the watch data item. close
 * destroys the controller kept by openList.
 */
package vimo.co.seven.customWorkout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.milanor.Constant;
import com.milanor.CustomWorkoutList;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import vimo.co.seven.DataItems;
import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.Wait;

@RunWith(RobolectricTestRunner.class)
public class CustomWorkoutActivityTest {

    /** The user's workouts Legs (Squat, Lunge) and Arms (Curl), saved on the server. */
    static List<ParseObject> saveWorkouts(ParseUser user) throws ParseException {
        // Three rows but two distinct workout names, so every screen built from this fixture
        // expects 2 groups; "order" ranks the exercises within a workout (Squat 1, Lunge 2).
        return Arrays.asList(exercise(user, "Legs", "Squat", 1), exercise(user, "Legs", "Lunge", 2), exercise(user, "Arms", "Curl", 1));
    }

    private static ParseObject exercise(ParseUser user, String workout, String exercise, int order) throws ParseException {
        // The other fields are the same on every row: 3 sets of 10 reps, weight 20, rest 30, unit
        // true and isRepBased true. The watch test reads the rest value back as 30.
        return PhoneTestData.save("CustomWorkout", "user", user, "workoutName", workout, "exerciseName", exercise, "set", 3,
                "rep", 10, "timeInSec", 0, "weight", 20, "rest", 30, "order", order, "unit", true, "isRepBased", true);
    }

    /**
     * Assigned by openList, which each test here calls before close runs.
     */
    private ActivityController<CustomWorkoutActivity> controller;

    @After
    public void close() {
        controller.destroy(); // leaves no subscriber on the shared EventBus
    }

    private CustomWorkoutActivity openList() {
        controller = Robolectric.buildActivity(CustomWorkoutActivity.class).setup();
        CustomWorkoutActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.workout_list);
        // Loading finishes after setup returns, so the test polls until both workout groups are in
        // the adapter.
        Wait.until(() -> list.getAdapter().getCount() == 2);
        return activity;
    }

    @Test
    public void listsTheUsersWorkoutsAndOpensOne() throws Exception {
        saveWorkouts(PhoneTestData.signUp("unit", "Imperial"));
        CustomWorkoutActivity activity = openList();
        ListView list = activity.findViewById(R.id.workout_list);
        // "Arms" comes first although "Legs" was saved first, so the expected list is in name
        // order, not save order. Each entry is the name plus its row count.
        assertEquals("Arms (1 exercises)", list.getAdapter().getItem(0));
        assertEquals("Legs (2 exercises)", list.getAdapter().getItem(1));

        // Position 1 is "Legs"; the click starts the exercise list for that workout and passes the
        // name as an extra.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomExerciseListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Legs", next.getStringExtra(InsertCustomExerciseActivity.INPUT_WORKOUT_NAME));
    }

    @Test
    public void sendsTheWorkoutsToTheWatch() throws Exception {
        saveWorkouts(PhoneTestData.signUp("unit", "Imperial"));
        openList();
        // Nothing is waited for after openList, so the data item must already have been put by the
        // time both groups reach the list.
        String json = DataItems.find(Constant.SYNC_CUSTOM_WORKOUT_LOCATION).getString(Constant.SYNC_CUSTOM_WORKOUT);
        CustomWorkoutList workouts = new Gson().fromJson(json, CustomWorkoutList.class);
        assertEquals(2, workouts.size());
        // Index 1 is "Legs", the same order as the phone list. Its exercises follow their "order"
        // values, Squat (1) and then Lunge (2).
        assertEquals("Legs", workouts.get(1).getName());
        assertEquals("Squat", workouts.get(1).getExerciseList().get(0).getName());
        assertEquals("Lunge", workouts.get(1).getExerciseList().get(1).getName());
        assertEquals(30, workouts.get(1).getExerciseList().get(1).getRestTimeSecond());
    }
}
