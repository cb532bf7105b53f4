package vimo.co.seven;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vimo.co.seven.trainer.TrainerData;

/**
 * The home screen makes a workout of the chosen level, type and length, or the 7-minute or the
 * one-exercise workout, and previews it. HomeActivity sends fixed level, type and length names, so
 * no run can have a template of its own: every run saves the same rows, and whichever of them the
 * server picks gives the same workout.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final List<ParseObject> rows = new ArrayList<>();

    @Before
    public void quickRetries() {   // a lost image's download fails after the SDK's retries
        ParseTestReset.retryDelay(50);
    }

    @After
    public void removeRows() throws Exception {
        ParseTestReset.retryDelay(1000);
        ParseObject.deleteAll(rows);
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HomeActivity start() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Workout preview(HomeActivity activity) {
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        return (Workout) preview.getSerializableExtra("workout");
    }

    @Test
    public void customWorkoutTestAndMenu() throws Exception {
        PhoneTestData.signUp();
        ParseFile image = TrainerData.file("jump.png", new byte[] {4, 5});
        // not kept on the device from its upload: the preview downloads it from the URL the server gives
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "com.parse/files/" + image.getName()).delete());
        rows.add(PhoneTestData.save("workoutTemplate", "wkoLevel", 5, "wkoType", "HIIT", "wkoLength", 10,
                "wkoSet", "2x12", "wkoRest", "20"));
        rows.add(PhoneTestData.save("Exercise", "name", "Jump squat", "level", 5, "workoutTypes", Arrays.asList("HIIT"),
                "Calories", "0.75", "video", TrainerData.file("jump.mp4", new byte[] {1, 2, 3}), "image", image));
        rows.add(PhoneTestData.save("Exercise", "name", "Jump squat, wide", "level", 5, "workoutTypes", Arrays.asList("HIIT"),
                "Calories", "0.75", "video", TrainerData.file("wide.mp4", new byte[] {1}), "image", TrainerData.lostFile("wide.png")));

        HomeActivity activity = start();
        Spinner level = activity.findViewById(R.id.fitnessLevel);
        Spinner length = activity.findViewById(R.id.workoutLength);
        select(level, 2);
        assertEquals(1, length.getSelectedItemPosition());   // the level's length: 20 min
        select(level, 5);                                     // take a test: back to the level
        assertEquals(2, level.getSelectedItemPosition());
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("fitnessTest", false));

        select(level, 4);
        select((Spinner) activity.findViewById(R.id.workoutType), 3);
        select(length, 0);
        activity.findViewById(R.id.homeStart).performClick();
        Workout workout = preview(activity);   // also when an image can't be downloaded
        assertEquals(2, workout.sets);
        assertEquals(20, workout.restTime);
        Exercise first = workout.exercises.get(0);
        assertEquals("Jump squat", first.name);
        assertEquals(12, first.targetReps);
        assertEquals(0.75f, first.caloriesFactor, 0);
        assertArrayEquals(new byte[] {4, 5}, first.image);

        shadowOf(activity).clickMenuItem(R.id.menu_learnmore);
        assertEquals(InstructionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_history);
        assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_logout);
        assertEquals("Successfully logged out", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> ParseUser.getCurrentUser() != null && ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
    }

    @Test
    public void sevenMinuteAndOneExerciseWorkouts() throws Exception {
        PhoneTestData.signUp();
        rows.add(PhoneTestData.save("Exercise", "name", "Seven plank", "seq", 1, "Calories", "0.5",
                "video", TrainerData.file("plank.mp4", new byte[] {1}), "image", TrainerData.file("plank.png", new byte[] {2})));
        // the workout starts also with an exercise that has no image, and one whose image can't be downloaded
        rows.add(PhoneTestData.save("Exercise", "name", "Seven plank", "seq", 2, "Calories", "0.5", "video", TrainerData.file("p.mp4", new byte[] {1})));
        rows.add(PhoneTestData.save("Exercise", "name", "Seven plank", "seq", 3, "Calories", "0.5",
                "video", TrainerData.file("p.mp4", new byte[] {1}), "image", TrainerData.lostFile("p.png")));
        HomeActivity activity = start();
        select((Spinner) activity.findViewById(R.id.workoutType), 4);   // the 7-minute workout: exercises with a seq
        Workout seven = preview(activity);
        assertEquals(Arrays.asList(30, 10, 1), Arrays.asList(seven.workoutTime, seven.restTime, seven.sets));
        assertEquals("Seven plank", seven.exercises.get(0).name);

        // the one-exercise entry takes the exercise the first Debug row names
        if (ParseQuery.getQuery("Debug").count() == 0) rows.add(PhoneTestData.save("Debug", "name", "Debug curl"));
        String name = ParseQuery.getQuery("Debug").find().get(0).getString("name");
        rows.add(PhoneTestData.save("Exercise", "name", name, "Calories", "0.5"));
        activity.findViewById(R.id.homeOneExercise).performClick();
        Exercise one = preview(activity).exercises.get(0);
        assertEquals(name, one.name);
        assertEquals(10, one.targetReps);
    }
}
