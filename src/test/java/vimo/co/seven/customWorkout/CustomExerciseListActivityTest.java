/*
 * Tests CustomExerciseListActivity, which shows one custom workout's exercises with controls to
 * edit, copy, drag and swipe them. Each test signs up a user and saves that user's workouts
 * through CustomWorkoutActivityTest.saveWorkouts. openLegs reloads CustomWorkoutExercisesSingleton
 * from Parse, waits until it holds the two workouts, and opens the Legs screen. savedLegs reads
 * the server's rows back in their stored order, so each change is checked both on screen and on
 * the server.
 */
package vimo.co.seven.customWorkout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.Wait;

@RunWith(RobolectricTestRunner.class)
public class CustomExerciseListActivityTest {

    /** The workout list screen has loaded the user's workouts and opens Legs. */
    static RecyclerView openLegs() {
        CustomWorkoutExercisesSingleton.getInstance().reloadListFromParse();
        // The load is asynchronous; waiting for exactly 2 depends on saveWorkouts having saved two
        // workouts for this user.
        Wait.until(() -> CustomWorkoutExercisesSingleton.getInstance().getWorkoutList().size() == 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomExerciseListActivity.class)
                .putExtra(InsertCustomExerciseActivity.INPUT_WORKOUT_NAME, "Legs");
        CustomExerciseListActivity activity = Robolectric.buildActivity(CustomExerciseListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.exercise_list);
    }

    /** Exercise names of the user's Legs rows on the server, by order. */
    static List<String> savedLegs() {
        List<String> names = new ArrayList<>();
        try {
            // Filtering on the current user keeps out rows saved by other tests' sign-ups.
            for (ParseObject row : ParseQuery.getQuery("CustomWorkout").whereEqualTo("user", ParseUser.getCurrentUser())
                    .whereEqualTo("workoutName", "Legs").orderByAscending("order").find()) {
                names.add(row.getString("exerciseName"));
            }
        } catch (ParseException e) {
            // Rethrown unchecked because savedLegs is called inside Wait.until's BooleanSupplier,
            // which cannot throw a checked exception.
            throw new AssertionError(e);
        }
        return names;
    }

    @Test
    public void showsOneWorkoutsExercisesToEditAndCopy() throws Exception {
        List<ParseObject> rows = CustomWorkoutActivityTest.saveWorkouts(PhoneTestData.signUp("unit", "Imperial"));
        RecyclerView list = openLegs();
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text);
        // The row text is the exercise name, three spaces, then the set and rep counts.
        assertEquals("Squat   Set:3 Rep:10", first.getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit).performClick();
        // The list's context is the activity, whose shadow records the started edit screen.
        Intent edit = shadowOf((CustomExerciseListActivity) list.getContext()).getNextStartedActivity();
        assertEquals(InsertCustomExerciseActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Legs", edit.getStringExtra(InsertCustomExerciseActivity.INPUT_WORKOUT_NAME));
        assertEquals(rows.get(0).getObjectId(), edit.getStringExtra(InsertCustomExerciseActivity.INPUT_OBJECT_ID));

        // Copying Lunge at position 1 adds a third row, which the server stores after the others.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.copy).performClick();
        Wait.until(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Squat", "Lunge", "Lunge"), savedLegs());
    }

    @Test
    public void dragKeepsTheNewOrderAndSwipeDeletes() throws Exception {
        CustomWorkoutActivityTest.saveWorkouts(PhoneTestData.signUp("unit", "Imperial"));
        RecyclerView list = openLegs();
        // the callback of the ItemTouchHelper the screen attached to its list, as a drag or swipe reaches it
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");

        // Moving position 1 onto position 0 swaps Squat and Lunge; the saves are asynchronous, so
        // the test polls the server until the new order is there.
        callback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
        Wait.until(() -> savedLegs().equals(Arrays.asList("Lunge", "Squat")));
        // The singleton's copy of Legs has the new order too.
        assertEquals("Lunge", CustomWorkoutExercisesSingleton.getInstance()
                .getExerciseListOfWorkoutName("Legs").get(0).getString("exerciseName"));

        // Swiping the row now at position 0, Lunge, deletes it, leaving only Squat on the server
        // and in the list.
        callback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        Wait.until(() -> savedLegs().equals(Arrays.asList("Squat")));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
