/*
 * Drives OnBoardingActivity from start(), which signs out first and lays out every page. Answers
 * are typed or clicked by view id, and sign-up or sign-in is triggered with a null view. The login
 * screen is never run. Instead a server user is signed up with PhoneTestData, then RESULT_OK is
 * delivered for the login intent. The tests check which activity starts next and the
 * unit-converted values saved to the user. They also check the dialog for a missing answer and
 * that a user who is still signed in goes straight to the tracker.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;
import com.parse.ui.ParseLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import vimo.co.seven.toolbarMenu.TrackerMainActivity;

/** Onboarding answers, their check and units, sign-up and sign-in to the first screen. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    /**
     * Each test gets a fresh activity with no current user, so sign-up starts from the onboarding
     * answers.
     */
    private OnBoardingActivity start() {
        ParseUser.logOut();   // an earlier test's save can still sign its user in here
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // laid out: all pages are made
        return activity;
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Picks the Advanced level and Female gender cards, then asks to sign up. It returns the
     * started intent, which is null when the answer check fails.
     */
    private Intent signUp(OnBoardingActivity activity) {
        activity.findViewById(R.id.advanced_card).performClick();
        activity.findViewById(R.id.female_card).performClick();
        activity.clickOnSignUp(null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void imperialAnswersAreSavedToTheNewUserAndTheTrackerOpens() throws Exception {
        OnBoardingActivity activity = start();
        type(activity, R.id.feet_editText, "5");
        type(activity, R.id.inch_editText, "11");
        type(activity, R.id.lb_editText, "150");
        ((DatePicker) activity.findViewById(R.id.datePicker)).updateDate(1990, 2, 7);   // months count from 0
        Intent login = signUp(activity);
        assertEquals(ParseLoginActivity.class.getName(), login.getComponent().getClassName());

        // Signing a user up here makes it the current user before the OK result arrives, as a
        // finished login would.
        PhoneTestData.signUp();
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(TrackerMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The answers reach the server after the tracker starts, so the test polls the server copy
        // until level is there.
        Wait.until(() -> PhoneTestData.serverUser().has("level"));
        ParseUser saved = PhoneTestData.serverUser();
        assertEquals("Advanced", saved.getString("level"));
        assertEquals("Female", saved.getString("gender"));
        assertEquals(180, saved.getInt("height"));   // 5 ft 11 in = 180.34 cm
        assertEquals(68, saved.getInt("weightKg"));  // 150 lb = 68.04 kg
        assertEquals("Imperial", saved.getString("unit"));
        // Months are stored one-based in M/d/yyyy, so updateDate(1990, 2, 7) reads back as
        // 3/7/1990.
        assertEquals("3/7/1990", saved.getString("birthDay"));
    }

    @Test
    public void metricAnswersAreKeptAsTyped() throws Exception {
        OnBoardingActivity activity = start();
        // Switches to the metric fields; centimetres and kilograms are stored without conversion.
        activity.clickOnSwitchUit(null);
        type(activity, R.id.cm_editText, "175");
        type(activity, R.id.kg_editText, "70");
        Intent login = signUp(activity);
        PhoneTestData.signUp();
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        // Reads the local current user, which holds the answers at once, unlike the server copy.
        ParseUser user = ParseUser.getCurrentUser();
        assertEquals(175, user.getInt("height"));
        assertEquals(70, user.getInt("weightKg"));
        assertEquals("Metric", user.getString("unit"));
        Wait.until(() -> !user.isDirty());   // saved before the next test signs out
    }

    @Test
    public void missingAnswerShowsTheDialogInsteadOfSignUp() {
        OnBoardingActivity activity = start();
        // A level, height and weight are given, but no gender card is clicked.
        activity.findViewById(R.id.beginner_card).performClick();
        type(activity, R.id.feet_editText, "6");
        type(activity, R.id.lb_editText, "180");
        activity.clickOnSignUp(null);   // no gender
        // A null next intent shows that the login screen was not opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Oops! Looks like we are missing something here.", message.getText().toString());
    }

    @Test
    public void signInAndASignedInUserReachTheFirstScreen() throws Exception {
        OnBoardingActivity activity = start();
        activity.clickOnSignIn(null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        String exercise = "Row " + System.nanoTime();
        // The unique ExerciseName row belongs to the new user. The wait below can only pass once
        // that user's names are loaded into mMotions.
        PhoneTestData.save("ExerciseName", "name", exercise, "user", PhoneTestData.signUp());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(TrackerMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Wait.until(() -> MyApplication.mMotions.containsKey(exercise));   // the user's names are loaded

        // Built without start(), so the user from this test is still current and the tracker opens
        // without any click.
        OnBoardingActivity again = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        assertEquals(TrackerMainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
