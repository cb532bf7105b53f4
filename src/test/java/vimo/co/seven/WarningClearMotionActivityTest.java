/*
 * Tests WarningClearMotionActivity in two modes chosen by its extras: singleDeletePosition names
 * one motion, and clearReps asks to clear reps. Confirming a single delete removes only that
 * motion from MyApplication.mMotions and sends it to the phone on the /motiontophone data item,
 * while confirming clearReps ends with RESULT_OK and leaves the motions in place.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarningClearMotionActivityTest {

    @Test
    public void yesDeletesTheMotionHereAndOnThePhoneAndClearRepsKeepsMotions() throws Exception {
        ListMotionActivityTest.motion("Squat", true);
        ListMotionActivityTest.motion("Curl", true);
        WarningClearMotionActivity warning = Robolectric.buildActivity(WarningClearMotionActivity.class,
                new Intent().putExtra("singleDeletePosition", "Squat")).setup().get();
        warning.findViewById(R.id.imageButtonYes).performClick();
        assertFalse(MyApplication.mMotions.containsKey("Squat"));
        assertTrue(MyApplication.mMotions.containsKey("Curl"));
        SyncMotion sent = (SyncMotion) DataItems.asset(DataItems.find("/motiontophone"), "motion");
        assertEquals("Squat", sent.mName);
        // The motion sent for a delete is expected to carry -1 in wavePtr.
        assertEquals(-1, sent.wavePtr);

        // This runs after the delete, so Curl still being in mMotions afterwards shows that
        // clearing reps removes no motion.
        WarningClearMotionActivity clearReps = Robolectric.buildActivity(WarningClearMotionActivity.class,
                new Intent().putExtra("clearReps", true)).setup().get();
        clearReps.findViewById(R.id.imageButtonYes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clearReps).getResultCode());
        assertTrue(MyApplication.mMotions.containsKey("Curl"));
    }
}
