/*
 * Tests WorkoutFilterActivity: the test clicks filter rows by their child index and picks a body
 * part from the dialog that row opens. apply() presses Apply and waits until either an activity
 * has been started or an AlertDialog is showing. It returns the workout ids handed to that
 * activity, or null when the empty-result dialog appeared instead. The workouts are created on the
 * server through TrainerData, and TrainerData.cleanup removes them after each test.
 */
package vimo.co.seven;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vimo.co.seven.trainer.TrainerData;

/**
 * A tall screen lays out every row through position 15, so getChildAt can reach each row by its
 * position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class WorkoutFilterActivityTest {

    // rows: headers at 0, 5, 9, 14; durations 1-4, levels 6-8, equipment 10-13; body part 15
    private WorkoutFilterActivity activity;
    private RecyclerView rows;

    @After
    public void tearDown() throws Exception {
        TrainerData.cleanup();
    }

    /**
     * A child index equals the row's position only while every row is laid out and the list is not
     * scrolled.
     */
    private void tick(int... positions) {
        for (int p : positions) rows.getChildAt(p).performClick();
    }

    /**
     * which is the item's index in the dialog list: 6 is leg and 7 is tricep in this test.
     */
    private void pickBodyPart(int which) {
        rows.getChildAt(15).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    private List<String> apply() {
        activity.findViewById(R.id.filter_apply).performClick();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Consumes the started activity; null means that no search result was started, so the
        // dialog is the outcome.
        if (shadowOf(activity).getNextStartedActivity() == null) return null;
        return vimo.co.seven.toolbarMenu.WorkoutActivityTest.passedWorkoutIds();
    }

    /** The ticked durations (ranges), level, equipment and body part build the query. */
    @Test
    public void choicesFindTheMatchingWorkoutsAndAnEmptyResultShowsTheDialog() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        // A category name unique to this run.
        List<String> cat = Arrays.asList("F" + System.nanoTime());
        String[] ids = new String[5];
        // The minutes sit at the range edges: 5 in "5 or less", 6 and 10 at both ends of 6-10, 20
        // at the top of 11-20 and 21 at the start of 21 or more.
        int[] minutes = {5, 6, 10, 20, 21};
        for (int i = 0; i < 5; i++) ids[i] = TrainerData.workout("W" + i, cat, minutes[i], false).getObjectId();
        ParseObject advanced = TrainerData.workout("Hard", cat, 8, false);
        advanced.put("difficulty", "Advanced");
        advanced.save();
        // A workout belonging to the signed-up user, which the first search must leave out.
        ParseObject own = TrainerData.workout("Own", cat, 8, false);
        own.put("user", user);
        own.save();
        ParseObject light = TrainerData.workout("Light", cat, 8, false);   // no other test writes Advanced, light, tricep
        light.put("difficulty", "Advanced");
        light.put("equipmentTag", "light");
        light.put("bodyPart", "tricep");
        light.save();

        activity = Robolectric.buildActivity(WorkoutFilterActivity.class).setup().get();
        rows = activity.findViewById(R.id.filter_recycler_view);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        tick(2, 4, 6, 12);           // 6-10 min, 21 min or more; Beginner; Chair
        pickBodyPart(6);             // leg
        List<String> found = apply();
        assertFalse(found.contains(ids[0]));   // 5: "5 minutes or less" only
        assertTrue(found.contains(ids[1]) && found.contains(ids[2]) && found.contains(ids[4]));
        assertFalse(found.contains(ids[3]));   // 20: "11-20 minutes"
        assertFalse(found.contains(advanced.getObjectId()));
        assertFalse(found.contains(own.getObjectId()));

        // Clearing resets every choice, so only the ranges ticked next count.
        shadowOf(activity).clickMenuItem(R.id.menu_clear_filter);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        tick(1, 3);                  // 5 minutes or less, 11-20 minutes
        found = apply();
        assertTrue(found.contains(ids[0]) && found.contains(ids[3]));
        assertFalse(found.contains(ids[1]) || found.contains(ids[4]));

        tick(8, 13);                 // + Advanced, Light hand weights, tricep: only Light would match, but not its 8 min
        pickBodyPart(7);
        // Null means that the search found nothing and the dialog was shown.
        assertNull(apply());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The 6-10 range now takes in Light's 8 minutes, so it matches.
        tick(2);                     // + 6-10 minutes
        assertTrue(apply().contains(light.getObjectId()));
    }
}
