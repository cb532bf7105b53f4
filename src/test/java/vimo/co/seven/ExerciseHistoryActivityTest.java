/*
 * ExerciseLog rows are saved for a fresh user, the history screen is opened for one exercise name,
 * and the test waits until its list holds the expected count. When the logs carry a oneRepMax, the
 * headline shows the best estimate and the heaviest weight. Otherwise it shows average and total
 * calories. The second test also binds two rows into one holder to check that values from the
 * first do not stay on the second.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** One exercise's logs, in one-rep-max mode when they hold a 1RM, else in calorie mode. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseHistoryActivityTest {

    private ActivityController<ExerciseHistoryActivity> open(String name, int logs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseHistoryActivity.class)
                .putExtra("EXERCISE_NAME", name);
        return shown(Robolectric.buildActivity(ExerciseHistoryActivity.class, intent).setup(), logs);
    }

    private static ActivityController<ExerciseHistoryActivity> shown(ActivityController<ExerciseHistoryActivity> c, int logs) {
        RecyclerView list = (RecyclerView) c.get().findViewById(R.id.history_recycler_view);
        // The logs arrive from the server after setup, so the headline texts are read only once
        // the adapter holds exactly this many rows.
        Wait.until(() -> list.getAdapter().getItemCount() == logs);
        return c;
    }

    private static String text(ExerciseHistoryActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void logsWithA1rmShowTheBestEstimateAndTheHeaviestWeight() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        // Bench has estimates of 133.33 and 140 and weights of 100 and 120, so 140 and 120 are
        // expected. The Row log (233, 200) must not be counted, which shows that the list is
        // limited to the named exercise.
        PhoneTestData.save("ExerciseLog", "user", user, "name", "Bench", "date", PhoneTestData.daysAgo(0), "reps", 10, "weight", 100, "oneRepMax", 133.33);
        PhoneTestData.save("ExerciseLog", "user", user, "name", "Bench", "date", PhoneTestData.daysAgo(1), "reps", 5, "weight", 120, "oneRepMax", 140.0);
        PhoneTestData.save("ExerciseLog", "user", user, "name", "Row", "date", PhoneTestData.daysAgo(0), "reps", 5, "weight", 200, "oneRepMax", 233.0);
        ActivityController<ExerciseHistoryActivity> controller = open("Bench", 2);
        ExerciseHistoryActivity history = controller.get();
        assertEquals("140", text(history, R.id.leftNumber));
        assertEquals("120", text(history, R.id.rightNumber));
        assertEquals("Estimated 1RM", text(history, R.id.leftDesc));
        assertEquals(View.VISIBLE, history.findViewById(R.id.infoButton).getVisibility());

        // recreate builds a new activity instance, so the wait runs again. The title shows that
        // the exercise name survives the rebuild.
        history = shown(controller.recreate(), 2).get();   // e.g. after a rotation
        assertEquals("Bench", String.valueOf(history.getTitle()));
    }

    @Test
    public void logsWithoutA1rmShowAverageAndTotalCalories() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        // Calories of 30 and 50 give an average of 40 and a total of 80 in calorie mode.
        PhoneTestData.save("ExerciseLog", "user", user, "name", "Jumping Jacks", "date", PhoneTestData.daysAgo(0), "reps", 20, "calories", 30);
        PhoneTestData.save("ExerciseLog", "user", user, "name", "Jumping Jacks", "date", PhoneTestData.daysAgo(0), "reps", 30, "calories", 50, "weight", 10);
        ExerciseHistoryActivity history = open("Jumping Jacks", 2).get();
        assertEquals("40", text(history, R.id.leftNumber));
        assertEquals("80", text(history, R.id.rightNumber));
        assertEquals("Calories", text(history, R.id.columnHeader));

        // the row of the day's newest log reused for its second, as when scrolled rows are recycled
        RecyclerView list = (RecyclerView) history.findViewById(R.id.history_recycler_view);
        ExerciseHistoryActivity.MyAdapter adapter = (ExerciseHistoryActivity.MyAdapter) list.getAdapter();
        // One holder is created and bound to position 0 and then to position 1, as happens when a
        // scrolled row is reused.
        ExerciseHistoryActivity.MyAdapter.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("10 lbs", row.mWeight.getText().toString());
        adapter.onBindViewHolder(row, 1);
        // The second log of the same day shows no date and no weight, and its line has alpha 0.
        // Binding position 0's "10 lbs" first shows these fields are cleared on rebind.
        assertEquals("", row.mDate.getText().toString() + row.mWeight.getText());
        assertEquals(0, row.mLine.getAlpha(), 0);
    }
}
