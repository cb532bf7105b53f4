/*
 * Signs up a user and opens SettingsActivity, whose PreferenceFragment is found in
 * android.R.id.content. A birthday written into the default preferences must show as an age in
 * that preference's summary. The Google Fit button is clicked twice, and each click flips both the
 * googleFitEnabled preference and the button label. Logging out from the menu starts
 * GuideActivity, finishes settings and leaves an anonymous current user.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** Settings show the birthday as an age, switch Google Fit on and off, and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void ageGoogleFitAndLogOut() throws Exception {
        PhoneTestData.signUp();
        Calendar birthday = Calendar.getInstance();
        // Together with the 40 extra days below, the birthday lies past its thirtieth anniversary,
        // so the age is 30 on any test date.
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DATE, -40);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets the fragment and its preferences finish setting up before they are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // Written after the screen is up, so the age summary must follow a preference change. It
        // uses the M/d/yyyy form that onboarding saves.
        prefs.edit().putString("prefBirthDay", new SimpleDateFormat("M/d/yyyy", Locale.US).format(birthday.getTime())).commit();
        assertEquals("30 years old", settings.findPreference("prefBirthDay").getSummary().toString());

        Button fit = settings.getView().findViewById(R.id.googleFitButton);
        assertEquals("Connect", fit.getText().toString());
        // The first click turns Fit on, and the idle lets the click's posted work update the
        // preference and label.
        fit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("googleFitEnabled", false));
        assertEquals("Disconnect", fit.getText().toString());
        fit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("googleFitEnabled", false));
        assertEquals("Connect", fit.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_logout);
        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Wait.until(() -> ParseUser.getCurrentUser() != null);   // an anonymous user in place of the signed-in one
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
    }
}
