/*
 * Tests HistoryItemDialogFragment's save. show puts the log, the isNew flag and a listener that
 * sets an AtomicBoolean into the fragment's fields. It then shows the fragment in host and idles
 * the looper so the dialog exists. save fills in the pickers and the unit switch for a new Squats
 * log, presses save and waits for the listener. Each test must set host before calling show or
 * save.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/** The log dialog's save: one-rep max (lb, or kg as lb; up to 10 reps) and calories (by time, else by reps); its title, a failed save, a rotation. */
@RunWith(RobolectricTestRunner.class)
public class HistoryItemDialogFragmentTest {

    /**
     * The activity whose fragment manager shows the dialogs; each test assigns it first.
     */
    private AppCompatActivity host;

    /**
     * The log and listener go straight into fields, with no arguments set, so a recreated fragment
     * does not get them back (see the rotation check).
     */
    private AlertDialog show(ParseObject log, boolean isNew, AtomicBoolean saved) {
        HistoryItemDialogFragment dialog = new HistoryItemDialogFragment();
        dialog.exerciseLog = log;
        dialog.isNew = isNew;
        dialog.mListener = new HistoryItemDialogFragment.HistoryItemDialogListener() {
            public void onDialogPositiveClick(ParseObject po, boolean isNew, int position) { saved.set(true); }
            public void onDialogDeleteClick(ParseObject po, int position) { }
            public void onDialogNegativeClick(DialogFragment d) { }
        };
        dialog.show(host.getFragmentManager(), "log");
        // Without this idle the show transaction is still pending and getDialog returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    private ParseObject save(int reps, int weight, boolean kg, int minutes) {
        ParseObject log = new ParseObject("ExerciseLog");
        log.put("name", "Squats");   // MET 5
        log.put("user", ParseUser.getCurrentUser());
        log.put("date", new Date());
        AtomicBoolean saved = new AtomicBoolean();
        AlertDialog shown = show(log, true, saved);
        ((NumberPicker) shown.findViewById(R.id.numberPickerReps)).setValue(reps);
        ((NumberPicker) shown.findViewById(R.id.numberPickerWeight)).setValue(weight);
        ((NumberPicker) shown.findViewById(R.id.numberPickerMin)).setValue(minutes);
        ((Switch) shown.findViewById(R.id.unitSwitch)).setChecked(kg);
        // The save finishes asynchronously; only the listener's positive callback shows that it
        // succeeded.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(saved::get);
        return log;
    }

    @Test
    public void oneRepMaxAndCalories() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        // Metric unit and 80 kg give the body weight that the calorie results below use.
        user.put("unit", "Metric");
        user.put("weightKg", 80);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        ParseObject pounds = save(5, 100, false, 0);
        // With a delta of 0 the stored value must be exactly 116.67, so the save rounds 116.666...
        // to two decimals.
        assertEquals(116.67, pounds.getDouble("oneRepMax"), 0);   // 100 x (1 + 5/30)
        assertEquals(5, pounds.getInt("calories"));                // 5 reps of 7 s at MET 5, 80 kg: 4.08, up
        ParseObject kilos = save(5, 50, true, 0);
        // 110.23 x (1 + 5/30) = 128.60, so the kilogram weight is converted to pounds before the
        // formula.
        assertEquals(128.6, kilos.getDouble("oneRepMax"), 0);     // 50 kg = 110.23 lb
        ParseObject many = save(12, 100, false, 2);
        assertFalse(many.has("oneRepMax"));
        // 2 x 3.5 x 5 x 80 = 2800, and 2800 / 200 = 14; 12 reps is above the 10-rep limit, so no
        // max is stored.
        assertEquals(14, many.getInt("calories"));                 // 2 min x 3.5 x MET 5 x 80 kg / 200
    }

    @Test
    public void titleFromServerFailedSaveAndRotation() throws Exception {
        PhoneTestData.signUp();
        ParseObject exercise = PhoneTestData.save("Exercise", "name", "Split lunge");
        ParseObject log = PhoneTestData.save("ExerciseLog", "user", ParseUser.getCurrentUser(), "exerciseID", exercise.getObjectId());
        // The server copy is gone while the dialog still holds the log, so the save below has
        // nothing to update.
        ParseObject.createWithoutData("ExerciseLog", log.getObjectId()).delete();   // deleted elsewhere meanwhile
        ActivityController<AppCompatActivity> rotating = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host = rotating.get();
        AtomicBoolean saved = new AtomicBoolean();

        AlertDialog shown = show(log, false, saved);   // the exercise is not cached: its name is fetched
        TextView title = shown.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        Wait.until(() -> "Split lunge".equals(title.getText().toString()));
        // Deleting the exercise after the title has loaded must not clear the title.
        exercise.delete();
        assertTrue(title.isShown());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure is only logged under this tag; the listener is not called.
        Wait.until(() -> !ShadowLog.getLogsForTag("HistoryDialogFrag").isEmpty());   // the save failed
        assertFalse(saved.get());

        show(log, false, saved);
        // The first dialog is still shown; recreating the host rebuilds the fragment with empty
        // fields, and it removes itself.
        rotating.recreate();   // the framework recreates the dialog without its log: it goes away
        assertNull(rotating.get().getFragmentManager().findFragmentByTag("log"));
    }
}
