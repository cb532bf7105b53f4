/*
 * Tests the watch screen that logs one finished timed set. A CompletedExercise placed in
 * ObjectStore under "cwexercise" is the set being logged, and a SyncMotion in
 * MyApplication.mMotions gives the last weight used. Page 0 of the pager adjusts the seconds and
 * page 1 the weight, and each ok moves on. The test checks the values written back into the same
 * CompletedExercise and the motion. tearDown removes both shared entries.
 */
package vimo.co.seven.customWorkout.Log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.milanor.items.CompletedExercise;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vimo.co.seven.MyApplication;
import vimo.co.seven.ObjectStore;
import vimo.co.seven.R;
import vimo.co.seven.customWorkout.CustomWorkoutTabActivityTest;

@RunWith(RobolectricTestRunner.class)
public class CustomWorkoutLogActivityTest {

    @After
    public void tearDown() {
        MyApplication.mMotions.remove("Plank");
        ObjectStore.getInstance().put("cwexercise", null);
    }

    /** Pick the seconds of a timed set, then its weight (0 falls back to the last one logged). */
    @Test
    public void picksCountThenWeightOfASet() {
        CompletedExercise plank = new CompletedExercise(1, 1, 1, 1, "Plank", false, 0, 45, 0, false);
        // The set starts at 40 counted seconds, which page 0 shows.
        plank.setSeconds(40);
        ObjectStore.getInstance().put("cwexercise", plank);
        vimo.co.seven.SyncMotion last = new vimo.co.seven.SyncMotion();
        // The set's own weight is 0, so page 1 starts from this last logged weight of 10.
        last.mLastWeight = 10;
        MyApplication.mMotions.put("Plank", last);

        CustomWorkoutLogActivity log = Robolectric.setupActivity(CustomWorkoutLogActivity.class);
        ViewPager pages = (ViewPager) log.findViewById(R.id.container);
        // Minus gives 40 - 1 = 39 seconds; ok then moves the pager to page 1.
        CustomWorkoutTabActivityTest.page(pages, 0).findViewById(R.id.minus).performClick();
        CustomWorkoutTabActivityTest.page(pages, 0).findViewById(R.id.ok).performClick();
        assertEquals(1, pages.getCurrentItem());
        // Plus gives 10 + 1 = 11, and ok finishes the set.
        CustomWorkoutTabActivityTest.page(pages, 1).findViewById(R.id.plus).performClick();
        CustomWorkoutTabActivityTest.page(pages, 1).findViewById(R.id.ok).performClick();

        assertTrue(plank.isFinished());
        assertEquals(39, plank.getDurationSeconds());
        assertEquals(11, plank.getWeight());
        // The new weight is also stored on the motion as its last weight, so the next set starts
        // from 11.
        assertEquals(11, MyApplication.mMotions.get("Plank").mLastWeight);
        assertTrue(log.isFinishing());
    }
}
