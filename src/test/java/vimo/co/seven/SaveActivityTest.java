/*
 * Walks through a full save. Accelerometer and gyroscope sensors are added to the shadow sensor
 * manager and the tutorial is marked finished. DetectActivity is then fed events through
 * onSensorChanged, and saveCurrentSet opens SaveActivity. Its pages are answered, and the result
 * goes back to DetectActivity, which keeps it as a watch SyncMotion in MyApplication.mMotions and
 * puts it on /motiontophone. The test then shows that template naming a later set, and a second
 * save under the same name filling slot 1. A second test delivers a spoken name while SaveActivity
 * is stopped behind the recognizer. page() reaches a pager page's view.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    @Test
    public void aCountedSetIsNamedRepsAndWeightThenBecomesAMotionTemplate() throws Exception {
        // Added before DetectActivity is built, so both sensor types exist when it is set up.
        shadowOf(MyApplication.mSensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(MyApplication.mSensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        // Committed before setup, so the activity is created with the tutorial marked finished.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorial_finished", true).commit();
        ActivityController<DetectActivity> controller = Robolectric.buildActivity(DetectActivity.class).setup();
        DetectActivity detect = controller.get();
        SensorFeed feed = new SensorFeed(detect::onSensorChanged);
        feed.still(2000);
        feed.reps(SensorFeed.SQUAT, 5, 1500);
        feed.still(4000);
        detect.saveCurrentSet();
        Intent intent = shadowOf(detect).getNextStartedActivity();

        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No name is typed; the asserts below show the set is saved as Placeholder.
        save.onNewTextClicked(null);
        // Pressing the number buttons on pages 1 and 2 ends SaveActivity with RESULT_OK. The reps
        // come back as 5, the count of the fed squats.
        page(save, 1).findViewById(R.id.numberButton).performClick();
        page(save, 2).findViewById(R.id.numberButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        Intent result = shadowOf(save).getResultIntent();
        assertEquals("Placeholder", result.getStringExtra("exercise"));
        assertEquals(5, result.getIntExtra("reps", 0));

        // The intent DetectActivity started is passed back as the request, so the shadow can match
        // it to that request.
        shadowOf(detect).receiveResult(intent, Activity.RESULT_OK, result);
        SyncMotion motion = MyApplication.mMotions.get("Placeholder");
        assertTrue(motion.isWatch);
        // A template holds CHANNELS rows of WAVE_LENGTH samples.
        assertEquals(MotionDetector2.CHANNELS, motion.mBuffer[0].length);
        assertEquals(MotionDetector2.WAVE_LENGTH, motion.mBuffer[0][0].length);
        assertEquals("Placeholder\n5x", ((TextView) detect.findViewById(R.id.loggedMessage)).getText().toString());
        // the template reaches the phone
        SyncMotion sent = (SyncMotion) DataItems.asset(DataItems.find("/motiontophone"), "motion");
        assertEquals("Placeholder", sent.mName);
        assertEquals(5, sent.mLastReps);
        // back on the count screen, the template names the next set of the same motion
        controller.pause().resume();
        feed.reps(SensorFeed.SQUAT, 5, 1500);
        feed.still(4000);
        assertEquals("Placeholder", detect.motionDetector.getCurrentSet().exerciseName);

        // another movement saved under the name fills the next slot and keeps the first template
        float[][] first = motion.mBuffer[0];
        feed.reps(SensorFeed.CURL, 5, 1500);
        feed.still(4000);
        detect.saveCurrentSet();
        // The earlier result intent is reused, so this curl set is saved under Placeholder too.
        shadowOf(detect).receiveResult(shadowOf(detect).getNextStartedActivity(), Activity.RESULT_OK, result);
        assertSame(first, motion.mBuffer[0]);
        assertNotNull(motion.mBuffer[1]);
    }

    @Test
    public void aSpokenNameComesBackAfterTheRecognizerCoveredTheScreen() {
        // Started with only a reps extra of 8 and no set data.
        ActivityController<SaveActivity> controller = Robolectric.buildActivity(SaveActivity.class,
                new Intent().putExtra("reps", 8)).setup();
        SaveActivity save = controller.get();
        save.onNewVoiceClicked(null);
        Intent voice = shadowOf(save).getNextStartedActivity();
        controller.pause().stop();   // the recognizer is full screen
        // Stopping for the recognizer must not finish the activity, or the spoken name would have
        // nowhere to go.
        assertFalse(save.isFinishing());
        shadowOf(save).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Lunge"))));
        // The recognizer's first result, Lunge, becomes the exercise name once the activity is
        // back in front.
        controller.restart().resume();
        page(save, 1).findViewById(R.id.numberButton).performClick();
        page(save, 2).findViewById(R.id.numberButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        assertEquals("Lunge", shadowOf(save).getResultIntent().getStringExtra("exercise"));
    }

    /**
     * instantiateItem on the pager's own adapter returns the fragment for that position, whose
     * view holds that page's number button.
     */
    private static View page(SaveActivity save, int position) {
        ViewPager pager = (ViewPager) save.findViewById(R.id.pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }
}
