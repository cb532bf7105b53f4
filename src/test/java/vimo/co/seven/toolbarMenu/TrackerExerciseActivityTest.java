/*
 * Checks the exercise list built from the motions held in MyApplication.mMotions. A row's tap
 * opens its history, and its edit dialog renames or deletes the motion. A rename is followed into
 * the shared map, the data item meant for the watch, and the Parse ExerciseName and ExerciseLog
 * objects. A rename onto a name already taken must change nothing. Deletes are checked after rows
 * have shifted and from inside a search filter.
 */
package vimo.co.seven.toolbarMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import vimo.co.seven.DataItems;
import vimo.co.seven.ExerciseHistoryActivity;
import vimo.co.seven.MyApplication;
import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.SyncMotion;
import vimo.co.seven.Wait;
import vimo.co.seven.listExercise.Exercise;
import vimo.co.seven.listExercise.ExerciseAdapter;

/** The motions listed; a row opens its history; rename and delete reach Parse, the watch and the logs. */
@RunWith(RobolectricTestRunner.class)
public class TrackerExerciseActivityTest {

    /**
     * Registers a watch motion in the application-wide map the screen lists, keyed by its name.
     * The returned object lets the test follow the same instance through a rename.
     */
    private static SyncMotion motion(String name) {
        SyncMotion m = new SyncMotion();
        m.mName = name;
        m.isWatch = true;
        MyApplication.mMotions.put(name, m);
        return m;
    }

    /**
     * Finds a row by its shown name rather than by index, since inserts and filters move rows. A
     * missing name fails the test.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.listName)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Presses a button of whichever dialog is newest, so a button that opens a further dialog can
     * be followed by a press on that one.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();   // the dialog hands the click on through a message
    }

    /**
     * Runs after every test, so the disconnected watch set below does not carry over into other
     * tests.
     */
    @After
    public void reconnect() {
        Wearable.setPeerConnected(true);
    }

    @Test
    public void rowOpensHistoryAndEditRenamesOrDeletes() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        Wearable.setPeerConnected(false);   // the watch is away: what is put for it stays on the data layer
        SyncMotion curl = motion("Curl");
        motion("Squat");
        // A log under the old name, used to check that a rename also rewrites the user's logs.
        ParseObject log = PhoneTestData.save("ExerciseLog", "user", user, "name", "Curl", "reps", 10);
        TrackerExerciseActivity screen = Robolectric.buildActivity(TrackerExerciseActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.exerciseRecyclerView);
        assertEquals(2, list.getChildCount());

        row(list, "Curl").performClick();
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExerciseHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("Curl", history.getStringExtra("EXERCISE_NAME"));
        assertTrue(row(list, "Curl").performLongClick());   // reaches the long-click listener

        row(list, "Curl").findViewById(R.id.editbutton).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText("Biceps Curl");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(MyApplication.mMotions.containsKey("Biceps Curl"));
        assertFalse(MyApplication.mMotions.containsKey("Curl"));
        // The item put for the watch names the motion it replaces under oldname.
        assertEquals("Curl", DataItems.find("/motiontowatch").getString("oldname"));
        // The motion's Parse id is set some time after the click, so the wait holds until it
        // exists before the ExerciseName object is fetched by it.
        Wait.until(() -> curl.parseId != null);
        assertEquals("Biceps Curl", ParseQuery.getQuery("ExerciseName").get(curl.parseId).getString("name"));
        // The log is rewritten later as well. A failed fetch ends the wait with an assertion error
        // instead of counting as false.
        Wait.until(() -> {
            try {
                return "Biceps Curl".equals(ParseQuery.getQuery("ExerciseLog").get(log.getObjectId()).getString("name"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        row(list, "Squat").findViewById(R.id.editbutton).performClick();   // onto a name in use: refused
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText("Biceps Curl");
        press(DialogInterface.BUTTON_POSITIVE);
        // The same curl object still owns Biceps Curl and Squat keeps its name, so the refused
        // rename left both entries untouched.
        assertSame(curl, MyApplication.mMotions.get("Biceps Curl"));
        assertTrue(MyApplication.mMotions.containsKey("Squat"));

        ExerciseAdapter adapter = (ExerciseAdapter) list.getAdapter();
        motion("Plank");
        adapter.addItem(0, new Exercise("id", "Plank", new Date(), true));   // the rows below move down
        // Lets the list lay out the inserted row before Squat's row is looked up again.
        ShadowLooper.idleMainLooper();
        // Squat's row is now one place lower than when the list was first shown, so this delete
        // checks that the motion removed is the one on the row pressed.
        row(list, "Squat").findViewById(R.id.editbutton).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(MyApplication.mMotions.containsKey("Squat"));
        assertEquals(2, adapter.getItemCount());
        row(list, "Plank");
        row(list, "Biceps Curl");

        adapter.getFilter().filter("plank");   // deleted from the search's rows, it stays gone after it
        Wait.until(() -> adapter.getItemCount() == 1);
        row(list, "Plank").findViewById(R.id.editbutton).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        // Clearing the filter brings back the full list. Waiting only for a non-empty count and
        // then asserting exactly one shows that Plank did not return and only Biceps Curl is left.
        adapter.getFilter().filter("");
        Wait.until(() -> adapter.getItemCount() > 0);
        assertEquals(1, adapter.getItemCount());
    }
}
