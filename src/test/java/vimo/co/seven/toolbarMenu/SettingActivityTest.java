/*
 * Checks the settings list against a signed-up Parse user. The cards show the user's stored
 * fields, and the email and name cards open edit screens whose saves reach both the server and the
 * card. The unit and gender dialogs keep a choice only when OK is pressed. A second test toggles
 * the Google Fit button and reads the flag it writes to the default shared preferences. Cards are
 * addressed by position: 0 gender, 1 birthday, 2 email, 3 display name, 4 Google Fit, 5 unit.
 */
package vimo.co.seven.toolbarMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.Wait;
import vimo.co.seven.toolbarMenu.setting.EditSettingEmailActivity;
import vimo.co.seven.toolbarMenu.setting.EditSettingGoogleFitActivity;
import vimo.co.seven.toolbarMenu.setting.EditSettingUsernameActivity;

/** The setting cards show the user; email, name and unit are changed; Google Fit is connected. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SettingActivityTest {

    /**
     * A child index equals the card's position only while the list is unscrolled and every card is
     * laid out, which the 800dp-tall screen configuration gives.
     */
    private static String detail(RecyclerView cards, int card) {
        return ((TextView) cards.getChildAt(card).findViewById(R.id.detail)).getText().toString();
    }

    /** Opens the screen the card starts, types the text and saves; waits for the screen to close. */
    private static void edit(Activity settings, RecyclerView cards, int card, String text) {
        cards.getChildAt(card).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Card 2 starts the email editor. Any other card passed here (3 in this test) is treated
        // as the username editor.
        Class<? extends Activity> screen = card == 2 ? EditSettingEmailActivity.class : EditSettingUsernameActivity.class;
        // Built from the intent the card started, so the edit screen receives whatever extras the
        // card put on it.
        Activity edit = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) edit.findViewById(R.id.editSettingText)).setText(text);
        edit.findViewById(R.id.editSettingSave).performClick();
        // The edit screen does not finish at once on the save click, so this polls until it does
        // before the next card is opened.
        Wait.until(edit::isFinishing);
    }

    /** Picks the other choice in the card's dialog but cancels it, then opens it again and presses OK. */
    private static void cancelThenOk(RecyclerView cards, int card) {
        // Choice 1 is picked and the dialog cancelled. The dialog is then opened afresh and OK is
        // pressed on whatever it now preselects, so the caller's check shows whether the cancelled
        // pick was kept.
        cards.getChildAt(card).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 0);
        dialog.cancel();
        cards.getChildAt(card).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cardsShowTheUserAndEditTheirValues() throws Exception {
        // Gender, birthday and unit are saved before the screen is built, so the first values the
        // cards show come from them.
        ParseUser user = PhoneTestData.signUp();
        user.put("gender", "Male");
        user.put("birthDay", "3/14/1990");
        user.put("unit", "Metric");
        user.save();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        RecyclerView cards = (RecyclerView) controller.get().findViewById(R.id.settingRecyclerView);
        assertEquals("Male", detail(cards, 0));
        assertEquals("3/14/1990", detail(cards, 1));
        assertEquals("Disconnected", detail(cards, 4));
        assertEquals("Metric(kg)", detail(cards, 5));

        String email = user.getUsername() + "@example.com";
        edit(controller.get(), cards, 2, email);
        edit(controller.get(), cards, 3, "Sam");
        // The edited values are checked after a pause and resume, as when the user comes back from
        // the edit screens. Idling then runs any work posted on resume.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(email, detail(cards, 2));
        assertEquals("Sam", detail(cards, 3));
        // The user is fetched again from the server by object id, so the check covers what was
        // stored there, not just the local object.
        ParseUser saved = ParseQuery.getUserQuery().get(user.getObjectId());
        assertEquals(email, saved.getEmail());
        assertEquals("Sam", saved.getString("displayName"));

        // In the unit dialog, choice 0 followed by OK turns Metric into Imperial.
        cards.getChildAt(5).performClick();
        AlertDialog unit = (AlertDialog) ShadowDialog.getLatestDialog();
        unit.getListView().performItemClick(null, 0, 0);
        unit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Imperial(lb)", detail(cards, 5));
        // Picking choice 1 and cancelling must leave Imperial in place. The same round on the
        // gender card must leave Male.
        cancelThenOk(cards, 5);
        assertEquals("Imperial(lb)", detail(cards, 5));
        cancelThenOk(cards, 0);
        assertEquals("Male", detail(cards, 0));
    }

    @Test
    public void googleFitConnectsAndDisconnects() {
        EditSettingGoogleFitActivity fit = Robolectric.buildActivity(EditSettingGoogleFitActivity.class).setup().get();
        Button button = (Button) fit.findViewById(R.id.googleFitButton);
        assertEquals("Connect", button.getText().toString());
        button.performClick();
        // Connecting is idled before its checks, while disconnecting is checked straight after the
        // click.
        ShadowLooper.idleMainLooper();
        // Read with a default of false, so true proves the flag was written. The disconnect check
        // reads with a default of true, so false proves it was written false rather than merely
        // absent.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(fit).getBoolean("googleFitEnabled", false));
        assertEquals("Disconnect", button.getText().toString());
        button.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(fit).getBoolean("googleFitEnabled", true));
        assertEquals("Connect", button.getText().toString());
    }
}
