/*
 * Shows the current user's exercise history as a month calendar. The Caldroid fragment reports
 * each month change to showHistory. showHistory queries ExerciseLog rows for a window around that
 * month in the background, then colors today and every logged day. Until one such load succeeds,
 * mDisplayMap stays null and date taps do nothing; after that, a tap opens
 * DayHistoryCollectionActivity for that date. A Flurry session spans onStart to onStop.
 */
package vimo.co.seven;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HistoryActivity extends AppCompatActivity {

    private CaldroidFragment mCaldroidFragment;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Null until the first successful load; then maps one timestamp per logged day, plus now, to
     * its background color.
     */
    private HashMap<Date, Drawable> mDisplayMap;
    /**
     * Holds the rows of the last successful load; this code only writes it.
     */
    private List<ParseObject> mParseObjects;

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The same container hosts the calendar fragment and anchors the load-error Snackbar.
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.historyContainer);
        mCaldroidFragment = new CaldroidFragment();
        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                FlurryAgent.logEvent("History_Date_Selected");
                // Taps are ignored until a month has loaded once; after that every date opens,
                // including ones with no log.
                if(mDisplayMap != null){
                    Intent i = new Intent(getApplicationContext(), DayHistoryCollectionActivity.class);
                    i.putExtra("date", date);
                    startActivity(i);
                }
            }
            @Override
            public void onChangeMonth(int month, int year) {
                // showHistory subtracts 1 from month, so it expects a 1-based month here.
                showHistory(month, year);
            }

            @Override
            public void onLongClickDate(Date date, View view) {}

            @Override
            public void onCaldroidViewCreated() {
            }

        };

        // Setup listener
        mCaldroidFragment.setCaldroidListener(listener);
        getSupportFragmentManager().beginTransaction().replace(R.id.historyContainer, mCaldroidFragment).commit();
    }

    /**
     * Returns the same day at midnight in the device's default time zone, e.g. 14:35:12.250
     * becomes 00:00:00.000 of that day; null gives null.
     */
    public static Date clearTime(Date date) {
        if (date == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Compares at day precision by truncating both sides, so 09:00 and 21:30 of one day match;
     * each call walks the whole set.
     */
    private boolean containsDate(Set<Date> dateSet, Date dateToFind){
        dateToFind = clearTime(dateToFind);
        for(Date date : dateSet){
            date = clearTime(date);
            if(date.compareTo(dateToFind) == 0){
                return true;
            }
        }
        return false;
    }

    private void showHistory(int month, int year){
        final ProgressDialog ringProgressDialog = new ProgressDialog(HistoryActivity.this);
        ringProgressDialog.setMessage("Loading...");
        // The dialog stays up until the callback answers, whether the query succeeds or fails.
        ringProgressDialog.show();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("ExerciseLog");
        query.whereEqualTo("user", ParseUser.getCurrentUser());

        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, hence month-1.
        cal.set(Calendar.MONTH, month-1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        // The window runs from 7 days before the 1st to 44 days after that, i.e. 37 days past the
        // 1st, so it spans a 31-day month plus days of the neighbouring months; unset fields keep
        // the current time of day, and both bounds are exclusive.
        cal.add(Calendar.DATE, -7);
        Date startDate = cal.getTime();
        cal.add(Calendar.DATE, 44);
        Date endDate = cal.getTime();
        query.whereGreaterThan("date", startDate);
        query.whereLessThan("date", endDate);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> itemList, ParseException e) {
                if (ringProgressDialog != null && ringProgressDialog.isShowing()) {
                    ringProgressDialog.dismiss();
                }
                if (e == null) {
                    mParseObjects = itemList;
                    // A new map on each load, holding only today and the days of this window.
                    mDisplayMap = new HashMap<Date, Drawable>();
                    Date today = new Date();
                    // Today is always marked, even when no log exists for it; marked first, so a
                    // log of today adds no second key for the day.
                    mDisplayMap.put(today, getResources().getDrawable(R.color.progress_today));
                    for(ParseObject item : itemList){
                        Date itemDate = (Date)item.get("date");
                        // Several logs on one day collapse into one key, kept with the time of the
                        // first log seen.
                        if(!containsDate(mDisplayMap.keySet(), itemDate)){
                            mDisplayMap.put(itemDate, getResources().getDrawable(R.color.progress_other_day));
                        }
                    }
                    mCaldroidFragment.setBackgroundDrawableForDates(mDisplayMap);
                    // refreshView redraws the grid so the new backgrounds show.
                    mCaldroidFragment.refreshView();
                } else {
                    Snackbar.make(mCoordinatorLayout, "Error loading calendar", Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
