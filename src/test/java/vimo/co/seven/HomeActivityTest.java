package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.parse.ParseFile;
import com.parse.ParseObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** H1: the home screen makes a workout of the chosen level, type and length and previews it. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final List<ParseObject> rows = new ArrayList<>();

    @After
    public void removeRows() throws Exception {
        ParseObject.deleteAll(rows);
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customWorkoutTestAndMenu() throws Exception {
        PhoneTestData.signUp();
        rows.add(PhoneTestData.save("workoutTemplate", "wkoLevel", 5, "wkoType", "HIIT", "wkoLength", 10,
                "wkoSet", "2x12", "wkoRest", "20"));
        String name = "Jump " + System.nanoTime();
        ParseFile video = new ParseFile("jump.mp4", new byte[] {1, 2, 3});
        video.save();
        rows.add(PhoneTestData.save("Exercise", "name", name, "level", 5, "workoutTypes", Arrays.asList("HIIT"),
                "Calories", "0.75", "video", video));

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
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
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        Workout workout = (Workout) preview.getSerializableExtra("workout");
        assertEquals(2, workout.sets);
        assertEquals(20, workout.restTime);
        Exercise first = workout.exercises.get(0);
        assertEquals(name, first.name);
        assertEquals(12, first.targetReps);
        assertEquals(0.75f, first.caloriesFactor, 0);

        shadowOf(activity).clickMenuItem(R.id.menu_learnmore);
        assertEquals(InstructionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_history);
        assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
