/*
 * Builds PreviewActivity with a Workout extra made by workout() and checks the listed names. It
 * checks that a row click opens VideoActivity with that exercise's objectID. The start button is
 * pressed with the watch peer connected and then disconnected, which decides whether the workout
 * is sent away or WorkoutActivity starts on the phone. Last, sendToStart is called directly and
 * the DataMap put under /startwworkout is read back through DataItems. The After step sets the
 * peer connected again.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The preview lists the workout's exercises; a row opens its video, start runs the workout. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * Builds a one-set workout whose times are all 1. Each exercise's objectID is "id-" plus its
     * name, so a video intent can be traced to its row.
     */
    static Workout workout(String... names) {
        Workout workout = new Workout();
        workout.sets = 1;
        workout.restTime = 1;
        workout.workoutTime = 1;
        for (String name : names) {
            Exercise exercise = new Exercise();
            exercise.objectID = "id-" + name;
            exercise.name = name;
            exercise.caloriesFactor = 0.5f;
            workout.exercises.add(exercise);
        }
        return workout;
    }

    @After
    public void reconnect() {
        // The test turns the peer off midway; this restores a connected watch for later tests.
        Wearable.setPeerConnected(true);
    }

    @Test
    public void rowOpensVideoAndStartRunsOnPhoneOrWatch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("workout", workout("Squats", "Lunges"));
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // Lets posted work run so the list rows exist before getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.previewListView);
        assertEquals("Lunges", ((TextView) list.getChildAt(1).findViewById(R.id.previewName)).getText().toString());

        // Position 1 is the second exercise, Lunges, so its video intent must carry id-Lunges.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("id-Lunges", video.getStringExtra("objectID"));

        activity.findViewById(R.id.previewStart).performClick();   // the watch is connected: the workout goes to it
        shadowOf(Looper.getMainLooper()).idle();
        // With the watch connected, nothing is started on the phone.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Workout sent to watch. Starting...", ShadowToast.getTextOfLatestToast());

        Wearable.setPeerConnected(false);
        activity.findViewById(R.id.previewStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent run = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkoutActivity.class.getName(), run.getComponent().getClassName());
        // The run intent carries the whole workout, both exercises included.
        assertEquals(2, ((Workout) run.getSerializableExtra("workout")).exercises.size());

        Workout timed = workout("Squats");   // the older sender puts the workout's own times
        timed.workoutTime = 45;
        timed.restTime = 15;
        timed.exercises.get(0).image = new byte[] {1};
        timed.sendToStart(MyApplication.mGoogleApiClient);
        DataMap sent = DataItems.find("/startwworkout");
        // The DataMap holds the workout's own 45 and 15, not the 1 that workout() sets.
        assertEquals(Arrays.asList(45, 15), Arrays.asList(sent.getInt("workoutTime"), sent.getInt("restTime")));
    }
}
