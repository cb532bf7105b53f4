/*
 * Tests LogWeightDialogActivity, which takes the latest WeightTracker row through ObjectPasser and
 * a lb/kg flag through the intent. If that row is from today, saving updates it and hands back the
 * same object; an older row leads to a new row for today. In both cases the row is returned
 * through ObjectPasser, and OUTPUT_IS_ADD_NEW_WEIGHT tells which case happened. The first test
 * also checks that the weight is saved to the user in kg and reaches the watch preferences. rowsOf
 * and savedWeightKg read the server state back.
 */
package vimo.co.seven.toolbarMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.NumberPicker;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import vimo.co.seven.MyApplication;
import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.Wait;
import vimo.co.seven.trainer.WorkoutDetail.ObjectPasser;

/** Today's weight row is updated rather than duplicated; the user and the watch get the weight. */
@RunWith(RobolectricTestRunner.class)
public class LogWeightDialogActivityTest {

    private LogWeightDialogActivity open(ParseObject latest, boolean isLb) {
        ShadowLooper.idleMainLooper();   // the data layer has connected and found the watch
        ObjectPasser.getInstance().put(LogWeightDialogActivity.INPUT_WEIGHT_OBJ, latest);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogWeightDialogActivity.class)
                .putExtra(LogWeightDialogActivity.INPUT_UNIT, isLb);
        return Robolectric.buildActivity(LogWeightDialogActivity.class, intent).setup().get();
    }

    private static int rowsOf(ParseUser user) throws Exception {
        return ParseQuery.getQuery("WeightTracker").whereEqualTo("user", user).count();
    }

    /**
     * Turns checked exceptions into AssertionError so this can be used inside a Wait.until lambda.
     */
    private static double savedWeightKg(ParseUser user) {
        try {
            return ParseQuery.getUserQuery().get(user.getObjectId()).getDouble("weightKg");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void todaysRowIsUpdatedAndTheWatchGetsTheWeight() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        // Set here, and only this test checks the watch preferences.
        MyApplication.mWatchAppInstalled = true;
        ParseObject today = PhoneTestData.save("WeightTracker", "user", user, "date", PhoneTestData.daysAgo(0), "weight", 163.4, "unit", "lbs");
        LogWeightDialogActivity dialog = open(today, true);
        NumberPicker whole = (NumberPicker) dialog.findViewById(R.id.largerNumber);
        NumberPicker tenths = (NumberPicker) dialog.findViewById(R.id.smallerNumber);
        // 163.4 lbs opens as 163 on the whole-number picker and 4 on the tenths picker.
        assertEquals(Arrays.asList(163, 4), Arrays.asList(whole.getValue(), tenths.getValue()));
        whole.setValue(151);
        tenths.setValue(5);
        dialog.findViewById(R.id.saveWeight).performClick();

        // Today's row is updated, not added, so the flag is false and the same object comes back.
        assertFalse(shadowOf(dialog).getResultIntent().getBooleanExtra(LogWeightDialogActivity.OUTPUT_IS_ADD_NEW_WEIGHT, true));
        assertSame(today, ObjectPasser.getInstance().get(LogWeightDialogActivity.OUTPUT_WEIGHT_OBJ));
        Wait.until(() -> savedWeightKg(user) > 0);   // saveEventually clears isDirty before the server has it; the row is queued first
        // Still one row for the user: the edit did not add a duplicate.
        assertEquals(1, rowsOf(user));
        assertEquals(151.5, ParseQuery.getQuery("WeightTracker").get(today.getObjectId()).getDouble("weight"), 0.01);
        // 151.5 lbs × 0.4536 ≈ 68.7 kg, the value stored in the user's weightKg.
        assertEquals(68.7, savedWeightKg(user), 0.1);
        SharedPreferences watch = PreferenceManager.getDefaultSharedPreferences(dialog);   // written by the watch
        // The watch stores a whole number: 151.5 rounds to 152.
        assertEquals(152, watch.getInt("prefWeight", 0));
        assertTrue(watch.getBoolean("user_body_weight_default_unit_lb", false));
    }

    @Test
    public void anEarlierDaysRowGetsANewRowForToday() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        ParseObject yesterday = PhoneTestData.save("WeightTracker", "user", user, "date", PhoneTestData.daysAgo(1), "weight", 70.0, "unit", "kgs");
        LogWeightDialogActivity dialog = open(yesterday, false);
        // Saved without changing the pickers, so today's new row copies yesterday's 70.0 kgs.
        dialog.findViewById(R.id.saveWeight).performClick();

        assertTrue(shadowOf(dialog).getResultIntent().getBooleanExtra(LogWeightDialogActivity.OUTPUT_IS_ADD_NEW_WEIGHT, false));
        ParseObject added = (ParseObject) ObjectPasser.getInstance().get(LogWeightDialogActivity.OUTPUT_WEIGHT_OBJ);
        assertNotSame(yesterday, added);
        // Waits until the new row has an id and no unsaved changes, so that the count of 2
        // reflects it.
        Wait.until(() -> added.getObjectId() != null && !added.isDirty());
        assertEquals(2, rowsOf(user));
        assertEquals("kgs", added.getString("unit"));
        assertEquals(70.0, added.getDouble("weight"), 0.01);
    }
}
