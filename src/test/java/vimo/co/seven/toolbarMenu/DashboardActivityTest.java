/*
 * Robolectric tests of the dashboard: three goal rings and a list of cards for calories, weight
 * and a weight log button. ring reads a ring's two text children, and card gets an item view by
 * adapter position. The tall h1200dp screen set by @Config is there so that all three cards are
 * laid out. The first test checks the rings and cards against the rows and goals saved for a new
 * user, then the intents the buttons start and how the rings change after the goal result. The
 * second checks that a weight logged after the loads failed still shows on the card.
 */
package vimo.co.seven.toolbarMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseSession;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.Wait;
import vimo.co.seven.toolbarMenu.customView.PercentView;
import vimo.co.seven.trainer.WorkoutDetail.ObjectPasser;

/** The goal rings from the Dashboard rows and goals, the calorie and weight cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DashboardActivityTest {

    private static String ring(Activity a, int id) {
        PercentView ring = (PercentView) a.findViewById(id);
        // Joins the value and its label with a space, for example "15" and "of 20 min".
        return ((TextView) ring.getChildAt(0)).getText() + " " + ((TextView) ring.getChildAt(1)).getText();
    }

    private static View card(Activity a, int position) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.dashboardRecyclerView);
        // Returns null for a card that is not laid out, so callers use it only after the cards are
        // there.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void ringsAndCardsShowTheUsersWeek() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        user.put("dailyGoal", 20);
        user.put("weeklyGoal", 3);
        user.put("unit", "Imperial");
        user.save();
        // Two sessions today: 600 + 300 = 900 s = 15 min against the daily goal of 20, and 100 +
        // 50 = 150 kcal.
        PhoneTestData.save("Dashboard", "user", user, "date", PhoneTestData.daysAgo(0), "sessionLength", 600, "totalCalories", 100.0);
        PhoneTestData.save("Dashboard", "user", user, "date", PhoneTestData.daysAgo(0), "sessionLength", 300, "totalCalories", 50.0);
        ParseObject weight = PhoneTestData.save("WeightTracker", "user", user, "date", PhoneTestData.daysAgo(1), "weight", 150.5, "unit", "lbs");

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView cards = (RecyclerView) dashboard.findViewById(R.id.dashboardRecyclerView);
        // Data loads asynchronously, so the test polls until the daily ring, all three cards and
        // the weight headline are filled in.
        Wait.until(() -> ring(dashboard, R.id.circle2).equals("15 of 20 min") && cards.getChildCount() == 3
                && ((TextView) card(dashboard, 1).findViewById(R.id.cardHeadline)).getText().length() > 0);
        assertEquals("1 of 3 days", ring(dashboard, R.id.circle1));
        // 12 is 4 × the weekly goal of 3. After the edit below it becomes 4 × 5 = 20.
        assertEquals("1 of 12 days", ring(dashboard, R.id.circle3));
        assertEquals("150 kcal", ((TextView) card(dashboard, 0).findViewById(R.id.cardHeadline)).getText().toString());
        assertEquals("150.5 lbs", ((TextView) card(dashboard, 1).findViewById(R.id.cardHeadline)).getText().toString());

        card(dashboard, 2).findViewById(R.id.button).performClick();
        Intent logWeight = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LogWeightDialogActivity.class.getName(), logWeight.getComponent().getClassName());
        // The user is Imperial, so the unit extra is true. The latest weight row goes through
        // ObjectPasser, not the intent.
        assertTrue(logWeight.getBooleanExtra(LogWeightDialogActivity.INPUT_UNIT, false));
        assertEquals(weight.getObjectId(), ((ParseObject) ObjectPasser.getInstance().get(LogWeightDialogActivity.INPUT_WEIGHT_OBJ)).getObjectId());

        dashboard.findViewById(R.id.editgoal).performClick();
        Intent editGoal = shadowOf(dashboard).getNextStartedActivity();
        // The edit screen gets the current daily goal of 20 as its starting value.
        assertEquals(20, editGoal.getIntExtra(EditGoalActivity.DAILY_GOAL_MINS, 0));
        shadowOf(dashboard).receiveResult(editGoal, Activity.RESULT_OK,
                new Intent().putExtra(EditGoalActivity.DAILY_GOAL_MINS, 30).putExtra(EditGoalActivity.WEEKLY_GOAL_DAYS, 5));
        // The result's goals update the rings with no reload; the minutes ring keeps its 15.
        assertEquals("15 of 30 min", ring(dashboard, R.id.circle2));
        assertEquals("1 of 20 days", ring(dashboard, R.id.circle3));
    }

    @Test
    public void weightLoggedAfterTheWeightsFailedToLoadIsShown() throws Exception {
        PhoneTestData.signUp("unit", "Imperial");
        bolts.Task<ParseSession> session = ParseSession.getCurrentSessionInBackground();
        session.waitForCompletion();
        // Deleting the current session makes the dashboard's queries fail.
        session.getResult().delete();   // the server now refuses this user's queries
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        card(dashboard, 2).findViewById(R.id.button).performClick();
        ParseObject weight = new ParseObject("WeightTracker");
        weight.put("date", new Date());
        weight.put("weight", 150.5);
        weight.put("unit", "lbs");
        ObjectPasser.getInstance().put(LogWeightDialogActivity.OUTPUT_WEIGHT_OBJ, weight);
        // The new row reaches the dashboard through ObjectPasser, and the result extra marks it as
        // a new weight.
        shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(LogWeightDialogActivity.OUTPUT_IS_ADD_NEW_WEIGHT, true));
        ShadowLooper.idleMainLooper();
        assertEquals("150.5 lbs", ((TextView) card(dashboard, 1).findViewById(R.id.cardHeadline)).getText().toString());
        // Clears the current user, whose session was deleted above.
        ParseUser.logOut();
    }
}
