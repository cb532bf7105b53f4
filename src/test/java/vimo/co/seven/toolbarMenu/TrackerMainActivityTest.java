/*
 * Drives the tracker home screen. The Freestyle card first sends the user to the tutorial, and
 * afterwards sends a start message toward the watch. The tests also cover the messages shown when
 * the watch or its app is missing, the tutorial and manage-exercise buttons, and the custom
 * workout card's dialog. Each test builds the screen through start() and then reads what was
 * started, toasted or put on the data layer.
 */
package vimo.co.seven.toolbarMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.wearable.DataMap;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import vimo.co.seven.DataItems;
import vimo.co.seven.MyApplication;
import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.customWorkout.CustomWorkoutActivity;
import vimo.co.seven.tutorial.TutorialVideoActivity;

/** The tracker home's cards and buttons. */
@RunWith(RobolectricTestRunner.class)
public class TrackerMainActivityTest {

    private TrackerMainActivity start() {
        TrackerMainActivity home = Robolectric.buildActivity(TrackerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();   // the data layer has connected and found the watch
        return home;
    }

    /**
     * Returns the class name of the next started activity. Robolectric removes that start from its
     * queue, so each call sees the following one.
     */
    private String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void pickItem(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
    }

    @Test
    public void freestyleOpensTheTutorialUntilItIsDoneThenStartsTheWatch() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        user.put("weightKg", 71.67);   // 158 lb
        user.put("unit", "Imperial");
        // The static install flag is set so the card passes its watch-app check.
        MyApplication.mWatchAppInstalled = true;
        TrackerMainActivity home = start();

        // The tutorial is not finished yet, so the first tap starts the tutorial instead of the
        // watch.
        home.findViewById(R.id.card_view_vimo).performClick();
        Activity tutorial = Robolectric.buildActivity(TutorialVideoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        tutorial.findViewById(R.id.tutorialDone).performClick();
        assertTrue(tutorial.isFinishing());

        // The second tap sends /startvimomode. 71.67 kg × 2.20462 ≈ 158.0, so prefWeight is 158,
        // and the Imperial unit sets the lb flag.
        home.findViewById(R.id.card_view_vimo).performClick();
        DataMap start = DataItems.find("/startvimomode");
        assertEquals(158, start.getInt("prefWeight"));
        assertTrue(start.getBoolean("user_body_weight_default_unit_lb"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Starting Freestyle Mode"));

        home.findViewById(R.id.buttonTutorial).performClick();
        assertEquals(TutorialVideoActivity.class.getName(), next(home));
        home.findViewById(R.id.buttonManageExercise).performClick();
        assertEquals(TrackerExerciseActivity.class.getName(), next(home));
    }

    @Test
    public void freestyleWithoutWatchOrWatchAppSaysSo() {
        TrackerMainActivity home = start();
        MyApplication.mWatchAppInstalled = false;   // the watch app has not answered /pingwatch
        // Marking the tutorial finished lets the tap go past the tutorial to the watch checks.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("tutorial_finished", true).apply();
        home.findViewById(R.id.card_view_vimo).performClick();
        assertEquals("Watch App installing, please wait for Android Wear to complete.", ShadowToast.getTextOfLatestToast());
        // With no nodes, the missing-watch message is shown even though the watch app is still
        // marked as not installed.
        MyApplication.mNodes = new ArrayList<>();
        home.findViewById(R.id.card_view_vimo).performClick();
        assertEquals("Please connect your Android Wear Watch to use Freestyle Mode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customWorkoutCardOpensTheEditorOrTheWatch() {
        TrackerMainActivity home = start();
        // The card opens a dialog. Entry 0 starts the workout editor on the phone, and entry 1
        // puts /custom_workout_open_sync on the data layer.
        home.findViewById(R.id.custom_workout_card).performClick();
        pickItem(0);
        assertEquals(CustomWorkoutActivity.class.getName(), next(home));

        home.findViewById(R.id.custom_workout_card).performClick();
        pickItem(1);
        assertNotNull(DataItems.find("/custom_workout_open_sync"));
    }
}
