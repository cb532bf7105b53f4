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

/** P10: one exercise's logs, in one-rep-max mode when they hold a 1RM, else in calorie mode. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseHistoryActivityTest {

    private ExerciseHistoryActivity open(String name, int logs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseHistoryActivity.class)
                .putExtra("EXERCISE_NAME", name);
        ExerciseHistoryActivity history = Robolectric.buildActivity(ExerciseHistoryActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.history_recycler_view);
        Wait.until(() -> list.getAdapter().getItemCount() == logs);
        return history;
    }

    private static String text(ExerciseHistoryActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void logsWithA1rmShowTheBestEstimateAndTheHeaviestWeight() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        PhoneTestData.save("ExerciseLog", "user", user, "name", "Bench", "date", PhoneTestData.daysAgo(0), "reps", 10, "weight", 100, "oneRepMax", 133.33);
        PhoneTestData.save("ExerciseLog", "user", user, "name", "Bench", "date", PhoneTestData.daysAgo(1), "reps", 5, "weight", 120, "oneRepMax", 140.0);
        PhoneTestData.save("ExerciseLog", "user", user, "name", "Row", "date", PhoneTestData.daysAgo(0), "reps", 5, "weight", 200, "oneRepMax", 233.0);
        ExerciseHistoryActivity history = open("Bench", 2);
        assertEquals("140", text(history, R.id.leftNumber));
        assertEquals("120", text(history, R.id.rightNumber));
        assertEquals("Estimated 1RM", text(history, R.id.leftDesc));
        assertEquals(View.VISIBLE, history.findViewById(R.id.infoButton).getVisibility());
    }

    @Test
    public void logsWithoutA1rmShowAverageAndTotalCalories() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        PhoneTestData.save("ExerciseLog", "user", user, "name", "Jumping Jacks", "date", PhoneTestData.daysAgo(0), "reps", 20, "calories", 30);
        PhoneTestData.save("ExerciseLog", "user", user, "name", "Jumping Jacks", "date", PhoneTestData.daysAgo(0), "reps", 30, "calories", 50);
        ExerciseHistoryActivity history = open("Jumping Jacks", 2);
        assertEquals("40", text(history, R.id.leftNumber));
        assertEquals("80", text(history, R.id.rightNumber));
        assertEquals("Calories", text(history, R.id.columnHeader));
    }
}
