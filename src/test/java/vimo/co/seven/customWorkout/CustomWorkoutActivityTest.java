package vimo.co.seven.customWorkout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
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

import vimo.co.seven.MyApplication;
import vimo.co.seven.R;
import vimo.co.seven.Wait;

@RunWith(RobolectricTestRunner.class)
public class CustomWorkoutActivityTest {

    /** A new user (unit "Imperial" or "Metric") with workouts Legs (Squat, Lunge) and Arms (Curl). */
    static List<ParseObject> signUpWithWorkouts(String unit) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername("u" + System.nanoTime());
        user.setPassword("pw");
        user.put("unit", unit);
        user.signUp();
        List<ParseObject> rows = Arrays.asList(row(user, "Legs", "Squat", 1),
                row(user, "Legs", "Lunge", 2), row(user, "Arms", "Curl", 1));
        ParseObject.saveAll(rows);
        return rows;
    }

    private static ParseObject row(ParseUser user, String workout, String exercise, int order) {
        ParseObject row = new ParseObject("CustomWorkout");
        row.put("user", user);
        row.put("workoutName", workout);
        row.put("exerciseName", exercise);
        row.put("set", 3);
        row.put("rep", 10);
        row.put("timeInSec", 0);
        row.put("weight", 20);
        row.put("rest", 30);
        row.put("order", order);
        row.put("unit", true);
        row.put("isRepBased", true);
        return row;
    }

    private ActivityController<CustomWorkoutActivity> controller;

    @After
    public void close() {
        controller.destroy(); // leaves no subscriber on the shared EventBus
    }

    private CustomWorkoutActivity openList() {
        controller = Robolectric.buildActivity(CustomWorkoutActivity.class).setup();
        CustomWorkoutActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.workout_list);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        return activity;
    }

    @Test
    public void listsTheUsersWorkoutsAndOpensOne() throws Exception {
        signUpWithWorkouts("Imperial");
        CustomWorkoutActivity activity = openList();
        ListView list = activity.findViewById(R.id.workout_list);
        assertEquals("Arms (1 exercises)", list.getAdapter().getItem(0));
        assertEquals("Legs (2 exercises)", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomExerciseListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Legs", next.getStringExtra(InsertCustomExerciseActivity.INPUT_WORKOUT_NAME));
    }

    @Test
    public void sendsTheWorkoutsToTheWatch() throws Exception {
        signUpWithWorkouts("Imperial");
        openList();
        String json = null;
        for (DataItem item : Wearable.DataApi.getDataItems(MyApplication.mGoogleApiClient).await()) {
            if (Constant.SYNC_CUSTOM_WORKOUT_LOCATION.equals(item.getUri().getPath())) {
                json = DataMapItem.fromDataItem(item).getDataMap().getString(Constant.SYNC_CUSTOM_WORKOUT);
            }
        }
        CustomWorkoutList workouts = new Gson().fromJson(json, CustomWorkoutList.class);
        assertEquals(2, workouts.size());
        assertEquals("Legs", workouts.get(1).getName());
        assertEquals("Squat", workouts.get(1).getExerciseList().get(0).getName());
        assertEquals("Lunge", workouts.get(1).getExerciseList().get(1).getName());
        assertEquals(30, workouts.get(1).getExerciseList().get(1).getRestTimeSecond());
    }
}
