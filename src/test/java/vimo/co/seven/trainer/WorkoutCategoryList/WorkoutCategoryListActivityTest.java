/*
 * Robolectric test of the category grid. The workouts reach the activity through the ObjectPasser
 * singleton under the categoryTitle key, the title comes in the intent extra, and the main looper
 * is idled so the RecyclerView lays out its cells. The test signs up, taps both hearts, polls the
 * server until the user's favoriteWorkout list holds both ids, and logs in again. It then reopens
 * the grid to see the filled heart and taps a cell to check that the detail screen is launched.
 * The workouts are deleted after each test.
 */
package vimo.co.seven.trainer.WorkoutCategoryList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.Wait;
import vimo.co.seven.trainer.TrainerData;
import vimo.co.seven.trainer.WorkoutDetail.ObjectPasser;
import vimo.co.seven.trainer.WorkoutDetail.WorkoutDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class WorkoutCategoryListActivityTest {

    @After
    public void tearDown() throws Exception {
        TrainerData.cleanup();
    }

    private static WorkoutCategoryListActivity openGrid(List<ParseObject> workouts) {
        // The list must be in the passer before the activity is built, because setup runs onCreate
        // at once.
        ObjectPasser.getInstance().put(WorkoutCategoryListActivity.categoryTitle, workouts);
        Intent intent = new Intent().putExtra(WorkoutCategoryListActivity.categoryTitle, "Legs");
        WorkoutCategoryListActivity activity =
                Robolectric.buildActivity(WorkoutCategoryListActivity.class, intent).setup().get();
        // Runs the main-thread work posted in the next 100 ms of looper time, so the grid has
        // child views before callers index them.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static int heart(RecyclerView grid, int position) {
        ImageView fav = grid.getChildAt(position).findViewById(R.id.fav_button);
        // Compares drawables by the resource id that Robolectric records for a drawable created
        // from a resource.
        return shadowOf(fav.getDrawable()).getCreatedFromResId();
    }

    /** The grid of a category; the favourite toggle is saved to the user and survives a restart. */
    @Test
    public void gridOpensDetailAndKeepsFavourites() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        List<ParseObject> workouts = Arrays.asList(
                TrainerData.workout("Squats", Arrays.asList("Legs"), 10, false),
                TrainerData.workout("Lunges", Arrays.asList("Legs"), 10, true));
        RecyclerView grid = openGrid(workouts).findViewById(R.id.recycler_view);
        // Both cells are laid out as children, so a child index equals the adapter position in the
        // checks below.
        assertEquals(2, grid.getChildCount());
        assertEquals("Lunges", ((TextView) grid.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // "10 min - Beginner" joins durationMin 10 and the "Beginner" difficulty that
        // TrainerData.workout stores.
        assertEquals("10 min - Beginner", ((TextView) grid.getChildAt(1).findViewById(R.id.description)).getText().toString());
        assertEquals(R.drawable.ic_favorite_outline_black_24dp, heart(grid, 1));

        grid.getChildAt(0).findViewById(R.id.fav_button).performClick();
        grid.getChildAt(1).findViewById(R.id.fav_button).performClick();
        List<String> ids = Arrays.asList(workouts.get(0).getObjectId(), workouts.get(1).getObjectId());
        // The favourite saves are asynchronous, so the server's copy of the user is polled; a
        // query error counts as "not yet".
        Wait.until(() -> {
            try {
                List<String> fav = ParseQuery.getQuery(ParseUser.class).get(user.getObjectId()).getList("favoriteWorkout");
                return fav != null && fav.containsAll(ids);
            } catch (Exception e) {
                return false;
            }
        });
        ParseUser.logOut();
        // After logging out and in again, the filled heart checked below comes from the favourites
        // saved on the server.
        ParseUser.logIn(user.getUsername(), "pw");
        // The same workout objects are handed over again, so the second grid shows the same rows.
        WorkoutCategoryListActivity activity = openGrid(workouts);
        grid = activity.findViewById(R.id.recycler_view);
        assertEquals(R.drawable.ic_favorite_black_24dp, heart(grid, 1));

        // getNextStartedActivity returns and removes the intent that the tap started.
        grid.getChildAt(0).performClick();
        assertEquals(WorkoutDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
