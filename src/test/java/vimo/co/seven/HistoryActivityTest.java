/*
 * Drives the history flow under Robolectric for a newly signed-up user. It saves three ExerciseLog
 * rows on one day two days back, opens the month calendar and selects that day. On the day page it
 * checks the calorie and time totals, copies a log and deletes the copy, then adds a log through
 * the recent-exercises screen and checks its date. Parse work finishes asynchronously, so each
 * check polls with Wait.until.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import vimo.co.seven.recent.RecentActivity;

/** Month of logged days → the day's logs and totals (copy, delete) → a new log from the recent exercises. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Waits until the list has laid out more than row children, then clicks the row itself when id
     * is 0, or else the view with that id inside it; getChildAt counts laid-out children, so row
     * matches an adapter position only while the list sits at its top.
     */
    static void click(RecyclerView list, int row, int id) {
        Wait.until(() -> list.getChildCount() > row);
        View view = list.getChildAt(row);
        (id == 0 ? view : view.findViewById(id)).performClick();
    }

    @Test
    public void monthDayAndRecent() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        Calendar day = Calendar.getInstance();
        // Two days back at noon, so the logs at +1 and +2 minutes still fall on the same calendar
        // day.
        day.add(Calendar.DATE, -2);
        day.set(Calendar.HOUR_OF_DAY, 12);
        Date date = day.getTime();
        PhoneTestData.save("ExerciseLog", "user", user, "name", "Squats", "date", date, "calories", 2.4, "length", 60000);
        PhoneTestData.save("ExerciseLog", "user", user, "name", "Curls", "date", new Date(date.getTime() + 60000), "calories", 2.4, "length", 65000);
        PhoneTestData.save("ExerciseLog", "user", user, "date", new Date(date.getTime() + 120000));   // no name, no exercise

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        CaldroidFragment month = (CaldroidFragment) history.getSupportFragmentManager().findFragmentById(R.id.historyContainer);
        Wait.until(() -> month.getBackgroundForDateTimeMap().size() == 2);   // the logged day and today
        assertTrue(month.getBackgroundForDateTimeMap().containsKey(CalendarHelper.convertDateToDateTime(date)));
        // Calls the calendar's listener as a tap on the date would; that starts the day screen,
        // whose intent is picked up below.
        month.getCaldroidListener().onSelectDate(date, null);

        DayHistoryCollectionActivity days = Robolectric.buildActivity(DayHistoryCollectionActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().recreate().get();   // rotated: the pages come back
        ViewPager pager = days.findViewById(R.id.pager);
        // Position 50 is the page the checks below expect to hold the selected day's logs;
        // instantiateItem gives its fragment so its views can be read.
        View page = ((Fragment) days.mHistoryCollectionPagerAdapter.instantiateItem(pager, 50)).getView();
        TextView calories = page.findViewById(R.id.rightNumber);
        TextView time = page.findViewById(R.id.leftNumber);
        RecyclerView logs = page.findViewById(R.id.history_recycler_view);
        Wait.until(() -> "4".equals(calories.getText().toString()));   // 2.4 + 2.4, each rounded
        // Time is the sum of the two lengths: 60000 + 65000 ms = 125 s, shown as 2 minutes and 5
        // seconds.
        assertEquals("2 : 5", time.getText().toString());

        click(logs, 0, R.id.imageButton);                               // copy Squats, 1 s later
        Wait.until(() -> "6".equals(calories.getText().toString()));
        // The copy repeats Squats' 60 s and 2.4 calories: 185 s shows as 3 : 5, and 2 + 2 + 2 = 6
        // calories.
        assertEquals("3 : 5", time.getText().toString());
        click(logs, 1, 0);                                              // edit the copy, delete it
        // Idling the main looper commits the dialog fragment's transaction, so the lookup by tag
        // finds it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        HistoryItemDialogFragment edit = (HistoryItemDialogFragment) days.getFragmentManager().findFragmentByTag("logEdit");
        ((AlertDialog) edit.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // After the delete, three rows remain, counting the nameless log, and the calories fall
        // back to 4.
        Wait.until(() -> logs.getAdapter().getItemCount() == 3);
        assertEquals("4", calories.getText().toString());

        page.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(days).getNextStartedActivityForResult().intent;
        RecentActivity recent = Robolectric.buildActivity(RecentActivity.class, add).setup().get();
        RecyclerView names = recent.findViewById(R.id.exerciseRecyclerView);
        // Only the two named exercises are listed; the nameless log gives no entry.
        Wait.until(() -> names.getAdapter().getItemCount() == 2);
        click(names, 0, 0);                                             // the latest first: Curls
        shadowOf(android.os.Looper.getMainLooper()).idle();
        HistoryItemDialogFragment dialog = (HistoryItemDialogFragment) recent.getFragmentManager().findFragmentByTag("historyItemDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(recent::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recent).getResultCode());
        ParseObject added = ParseQuery.getQuery("ExerciseLog").whereEqualTo("user", ParseUser.getCurrentUser())
                .whereEqualTo("name", "Curls").orderByDescending("createdAt").getFirst();
        // The new log takes the date that the day page passed to the recent screen as its "date"
        // extra.
        assertEquals(add.getSerializableExtra("date"), added.getDate("date"));
    }
}
