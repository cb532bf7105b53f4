/*
 * Tests WorkoutActivity, the phone's guided workout, with Workout objects built by
 * PreviewActivityTest.workout. start() launches the screen and idles the main looper so its first
 * page is shown, and pageText reads the routine name from the static
 * WorkoutActivity.currentFragment. The first test steps through the pages until the summary and
 * checks the calories passed to SummaryActivity; the second checks that a slow video download
 * finishing late does not replace the video a later page saved to the cache.
 */
package vimo.co.seven;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import vimo.co.seven.trainer.TrainerData;

/** The guided workout counts down, waits for target reps, and ends in the summary with calories. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutActivityTest {

    @Before
    public void resetPages() {   // statics an earlier test's pages left: the page shown, a pause
        WorkoutActivity.currentFragment = null;
        WorkoutActivity.mPaused = false;
    }

    static WorkoutActivity start(Workout workout) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutActivity.class).putExtra("workout", workout);
        WorkoutActivity activity = Robolectric.buildActivity(WorkoutActivity.class, intent).setup().get();
        // Runs the work the screen posted during setup, so currentFragment points at the first
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String pageText() {
        // Throws if no page has set currentFragment yet; resetPages makes that the state at the
        // start of each test.
        return ((TextView) WorkoutActivity.currentFragment.getView().findViewById(R.id.routinename)).getText().toString();
    }

    @Test
    public void countdownRepsAndSummary() {
        Workout workout = PreviewActivityTest.workout("Squats", "Burpees");
        workout.exercises.get(0).targetReps = 12;      // 12 reps x 0.5
        workout.exercises.get(1).caloriesFactor = 8;   // above 5: 8 a set
        WorkoutActivity activity = start(workout);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Up next: Squats", pageText());
        pager.setCurrentItem(1);
        assertEquals("Target: 12 reps. Swipe left when done.", pageText());

        pager.setCurrentItem(2);   // rest 1 s, then Burpees for 1 s (wall-clock countdowns), then the summary
        // The countdowns read the wall clock, so the looper is idled in 40 ms steps while real
        // time passes, for at most 20 s, until page 4.
        for (long end = System.currentTimeMillis() + 20000; pager.getCurrentItem() < 4 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        assertEquals(4, pager.getCurrentItem());
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
        // Squats gives 12 x 0.5 = 6 and Burpees gives 8, so 6 + 8 = 14.
        assertEquals(14, summary.getIntExtra("calories", 0));

        SummaryActivity shown = Robolectric.buildActivity(SummaryActivity.class, summary).setup().get();
        assertEquals("14", ((TextView) shown.findViewById(R.id.phoneSummaryCalories)).getText().toString());
        // One set for each of the two exercises.
        assertEquals("2", ((TextView) shown.findViewById(R.id.phoneSummarySets)).getText().toString());
    }

    @Test
    public void aLateVideoDoesNotReplaceThePagesOwn() throws Exception {
        Workout workout = PreviewActivityTest.workout("Squats", "Lunges");
        // Countdowns of 60 s never move the pager during this test; only setCurrentItem changes
        // the page.
        workout.restTime = 60;
        workout.workoutTime = 60;
        ParseFile slow = TrainerData.file("squats.mp4", new byte[200000]);   // not on the device: downloaded
        // Deleting the Parse SDK's local copy makes the Squats video be downloaded, and assertTrue
        // checks that the copy existed.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "com.parse/files/" + slow.getName()).delete());
        List<ParseObject> rows = Arrays.asList(PhoneTestData.save("Exercise", "name", "Squats", "video", slow),
                PhoneTestData.save("Exercise", "name", "Lunges", "video", TrainerData.file("lunges.mp4", "lunges".getBytes())));
        workout.exercises.get(0).objectID = rows.get(0).getObjectId();   // Squats is looked up first
        workout.exercises.get(1).objectID = rows.get(1).getObjectId();
        // Only the Lunges row goes into MyApplication.exerciseMap.
        MyApplication.exerciseMap.put(rows.get(1).getObjectId(), rows.get(1));
        ViewPager pager = start(workout).findViewById(R.id.pager);
        pager.setCurrentItem(1);   // Squats' page loads its video
        pager.setCurrentItem(2);   // Lunges' rest page, before Squats' video came
        Wait.until(slow::isDataAvailable);
        // The sleep and idle let the late Squats callbacks run before checking that video.mp4
        // still holds Lunges' bytes.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("lunges".getBytes(), Files.readAllBytes(new File(pager.getContext().getCacheDir(), "video.mp4").toPath()));
        // Removes both rows from the server; this line runs only if the assertions above passed.
        ParseObject.deleteAll(rows);
    }
}
