/*
 * Tests that EditGoalActivity clamps the goals it is given and returns the user's choice.
 * Out-of-range extras (90 minutes, -1 days) must show as 60 and 1 on the pickers and in the texts.
 * After a new weekly value and a save click, the result intent holds both goals, and the server
 * user gets them asynchronously.
 */
package vimo.co.seven.toolbarMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.Wait;

/** The goals are kept within 1-60 minutes a day and 1-7 days a week and saved to the user. */
@RunWith(RobolectricTestRunner.class)
public class EditGoalActivityTest {

    @Test
    public void goalsOutsideTheLimitsAreClampedAndTheChoiceIsSaved() throws Exception {
        PhoneTestData.signUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditGoalActivity.class)
                .putExtra(EditGoalActivity.DAILY_GOAL_MINS, 90).putExtra(EditGoalActivity.WEEKLY_GOAL_DAYS, -1);
        EditGoalActivity edit = Robolectric.buildActivity(EditGoalActivity.class, intent).setup().get();
        NumberPicker daily = (NumberPicker) edit.findViewById(R.id.smallerNumber);
        NumberPicker weekly = (NumberPicker) edit.findViewById(R.id.dayNumber);
        assertEquals(60, daily.getValue());
        assertEquals(1, weekly.getValue());
        assertEquals(7, weekly.getMaxValue());
        assertEquals("Daily Goal: 60 mins", ((TextView) edit.findViewById(R.id.dayGoalText)).getText().toString());
        // The singular "day" is expected for a goal of 1.
        assertEquals("Weekly Goal: 1 day", ((TextView) edit.findViewById(R.id.weekGoalText)).getText().toString());

        weekly.setValue(4);
        // The clamped daily goal of 60 is returned as well, even though only the weekly picker
        // changed.
        edit.findViewById(R.id.button).performClick();
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(60, result.getIntExtra(EditGoalActivity.DAILY_GOAL_MINS, 0));
        assertEquals(4, result.getIntExtra(EditGoalActivity.WEEKLY_GOAL_DAYS, 0));
        // The user is saved after the result is set, so the test polls the server copy.
        Wait.until(() -> PhoneTestData.serverUser().getInt("dailyGoal") == 60);
        assertEquals(4, PhoneTestData.serverUser().getInt("weeklyGoal"));
    }
}
