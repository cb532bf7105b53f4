/*
 * Drives WearActivity with the two-round, two-exercise workout that workout() builds, and moves
 * time by idling the paused main looper one second at a time. Reps come from accelerometer events
 * fed through the shadow SensorManager. Messages to the phone are queued as
 * SendPhoneMessageIntentService intents; deliver() runs them, and the listener that listen()
 * registers records each /watchToPhone payload in sent. The phone's side is played by broadcasts
 * carrying commands or a picture. reset clears WearActivity's static pause flag and timer page,
 * which would otherwise carry into the next test.
 */
package vimo.co.seven;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vimo.co.seven.trainer.sync.SendPhoneMessageIntentService;

/** The watch workout's pages, what they tell the phone, and what the phone tells them. */
@RunWith(RobolectricTestRunner.class)
public class WearActivityTest {

    /**
     * Payloads of the /watchToPhone messages as strings, in the order they arrived.
     */
    private final List<String> sent = new ArrayList<>();
    private byte[] picture;

    @Before
    public void listen() throws Exception {
        // Read relative to the module directory; the same bytes serve as the first picture and as
        // the phone's later answer.
        picture = Files.readAllBytes(Paths.get("src/main/res/drawable/generic.png"));
        Wearable.MessageApi.addListener(MyApplication.mGoogleApiClient, event -> {
            if ("/watchToPhone".equals(event.getPath())) sent.add(new String(event.getData()));
        });
    }

    @After
    public void reset() {
        // Both are static, so without this the next test would start paused or holding this test's
        // page.
        WearActivity.paused = false;
        WearActivity.timer = null;
    }

    /** Two rounds of Squats (2 s, counted in reps) and Plank (1 s, timed), 1 s rest before each. */
    private Intent workout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WearActivity.class);
        // The lists below are parallel by index: index 0 is Squats and index 1 is Plank.
        intent.putExtra("workoutObjId", "w1");
        intent.putExtra("round", 2);
        intent.putExtra("firstGif", picture);
        intent.putStringArrayListExtra("nameList", new ArrayList<>(Arrays.asList("Squats", "Plank")));
        intent.putIntegerArrayListExtra("lengthList", new ArrayList<>(Arrays.asList(2, 1)));
        intent.putIntegerArrayListExtra("restTimeList", new ArrayList<>(Arrays.asList(1, 1)));
        // Squats gets an algorithm name and a threshold of 1; Plank has neither and is marked
        // time-based below.
        intent.putStringArrayListExtra("exerciseAlgorithms", new ArrayList<>(Arrays.asList("ACC0S", "")));
        intent.putIntegerArrayListExtra("exerciseThresholds", new ArrayList<>(Arrays.asList(1, 0)));
        intent.putExtra("exerciseIsTimeBased", new boolean[]{false, true});
        return intent;
    }

    /** Lets n seconds pass, one at a time (a tick posts the next from the clock it sees). */
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Runs what the screen handed SendPhoneMessageIntentService, and returns the messages sent. */
    private List<String> deliver() {
        Intent intent;
        // Each started intent is taken off the queue and handled once by a fresh service, until no
        // started intent is left.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(SendPhoneMessageIntentService.class, intent).create().handleIntent().destroy();
        }
        // Lets anything the sends posted to the main looper run before the recorded messages are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    @Test
    public void pagesRunThroughTheRoundsCountRepsAndTellThePhone() {
        WearActivity activity = Robolectric.buildActivity(WearActivity.class, workout()).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        shadowOf(Looper.getMainLooper()).idle();
        // 2 rounds x 2 exercises x (rest page + exercise page) = 8 pages.
        assertEquals(8, pager.getAdapter().getCount());
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(MyApplication.mSensorManager).addSensor(accelerometer);

        seconds(1);
        // After the 1 s rest, the pager is on Squats' exercise page.
        assertEquals(1, pager.getCurrentItem());
        // Sixty samples 30 ms apart, with x at 10 for ten samples and 0 for the next ten, make
        // three high/low cycles, which the page counts as 3 reps.
        for (int i = 0; i < 60; i++) {
            shadowOf(MyApplication.mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{i % 20 < 10 ? 10 : 0, 0, 0}).setTimestamp(i * 30000000L).build());
        }
        assertEquals("3 reps", ((TextView) WearActivity.timer.getView().findViewById(R.id.page_reps)).getText().toString());

        // a swipe down pauses: the pause screen says where the workout is, and its time stands still
        long t = SystemClock.uptimeMillis();
        // A drag straight down from y 20 to y 220 within 20 ms.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 120, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 220, 0));
        assertEquals("Round 1 of 2", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Exercise 1 of 2", ((TextView) activity.findViewById(R.id.workout_session_information)).getText().toString());
        seconds(5);
        // Still on page 1 after 5 s, so the paused workout's countdown did not run.
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.resume_workout_button).performClick();

        // The rest of the workout takes 9 s: Squats 2 s, rest 1 s, Plank 1 s, then round two's 1 +
        // 2 + 1 + 1 s.
        seconds(9);
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
        // One entry for each exercise page over both rounds: only the first Squats page saw sensor
        // events.
        assertArrayEquals(new int[]{3, 0, 0, 0}, summary.getIntArrayExtra("repList"));
        assertTrue(deliver().contains("gif:1"));   // Plank's pages asked the phone for its picture
        // Picture requests are dropped so that the remaining messages can be compared as an exact
        // sequence.
        sent.removeIf(message -> message.startsWith("gif:"));
        // The numbers are the pager positions 1 to 7 in the order they were reached, with the rep
        // counts, pause and resume between and stop at the end.
        assertEquals(Arrays.asList("1", "rep:0:1", "rep:0:2", "rep:0:3", "pause", "resume", "2", "3", "4", "5", "6", "7", "stop"), sent);
    }

    @Test
    public void phoneCommandsAndPicturesReachThePages() {
        WearActivity activity = Robolectric.buildActivity(WearActivity.class, workout()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View resume = activity.findViewById(R.id.resume_workout_button);

        // A broadcast carrying /phoneToWatch stands in for a command from the phone.
        activity.sendBroadcast(new Intent("jordan.kim.my.filter").putExtra("/phoneToWatch", "pause"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(resume.isShown());
        activity.sendBroadcast(new Intent("jordan.kim.my.filter").putExtra("/phoneToWatch", "resume"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(resume.isShown());

        // the phone answers the watch's request for Plank's picture; the page before Plank shows it
        activity.sendBroadcast(new Intent("new.gif.vimo.my.filter").putExtra("gif position", 1).putExtra("gif data", picture));
        // Three seconds pass: 1 s rest and 2 s of Squats, so the pager is on page 2, the rest page
        // before Plank.
        seconds(3);
        // The same array instance as the one broadcast is stored for exercise 1.
        assertSame(picture, activity.session.getExercises().get(1).getGif());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull(((ImageView) WearActivity.timer.getView().findViewById(R.id.page_picture)).getDrawable());
        // The pause and resume that came from the phone are not sent back to it.
        assertFalse(deliver().contains("pause"));

        activity.sendBroadcast(new Intent("jordan.kim.my.filter").putExtra("/phoneToWatch", "stop"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
