/*
 * Shows a swipeable pager of day pages centered on a date passed in the launching intent. Each
 * page lists the current Parse user's ExerciseLog records for one local calendar day, with summed
 * calories and time. Each page the HistoryCollectionPagerAdapter creates is a HistoryListFragment
 * carrying its day in its arguments. The fragment computes the day's bounds, queries the logs in
 * that range and feeds a list to an ExerciseLogAdapter. Edits go through
 * HistoryItemDialogFragment, whose listener callbacks refresh the list. Adds go through
 * RecentActivity, started on the activity so its result reaches onActivityResult, which rebuilds
 * the pages.
 */
package vimo.co.seven;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vimo.co.seven.recent.RecentActivity;

public class DayHistoryCollectionActivity extends AppCompatActivity {

    private static final String TAG = "DayHistoryCollectionAc";
    /**
     * Request code shared by the fragment's add button and onActivityResult; the fragment starts
     * RecentActivity through its host activity, so the result arrives here rather than in the
     * fragment.
     */
    private static final int REQUEST_CODE = 123;
    HistoryCollectionPagerAdapter mHistoryCollectionPagerAdapter;
    ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_day_history_collection);

            mHistoryCollectionPagerAdapter =
                    new HistoryCollectionPagerAdapter(
                            getSupportFragmentManager());
            // Every page offsets from selectedDate, so it must be assigned before setAdapter lets
            // the pager ask for pages.
            mHistoryCollectionPagerAdapter.selectedDate = ((Date) getIntent().getSerializableExtra("date"));
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Set up the ViewPager with the sections adapter.
            mViewPager = (ViewPager) findViewById(R.id.pager);
            mViewPager.setAdapter(mHistoryCollectionPagerAdapter);
            // Page 50 is the selected date itself (diff 0), leaving 50 earlier days to swipe back
            // through and 49 later ones.
            mViewPager.setCurrentItem(50);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity, returning to the screen that launched it; the call still
        // falls through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Maps a page index to a day offset of index minus 50 from selectedDate; getItem and
     * getPageTitle repeat the same arithmetic, so they must change together.
     */
    public static class HistoryCollectionPagerAdapter extends FragmentStatePagerAdapter {

        public Date selectedDate;

        public HistoryCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            HistoryListFragment fragment = new HistoryListFragment();
            // diff is how many days before selectedDate this page lies: i = 48 gives diff 2, two
            // days earlier; i = 53 gives diff -3, so subtracting it moves three days later.
            int diff = 50 - i;
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDate);
            cal.add(Calendar.DATE, -diff); //minus day
            // The date goes in args with the page number (i + 1, from 1 to 100), so a page the
            // pager recreates after rotation or a process restore keeps its day.
            Bundle args = new Bundle();
            args.putInt(HistoryListFragment.ARG_OBJECT, i + 1); // Our object is just an integer :-P
            args.putSerializable(HistoryListFragment.ARG_DATE, cal.getTime());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // A fixed 100 pages, indexes 0 to 99, covering selectedDate minus 50 days through
            // selectedDate plus 49 days.
            return 100;
        }

        @Override
        public CharSequence getPageTitle(int position) {



            int diff = 50 - position;
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDate);
            cal.add(Calendar.DATE, -diff); //minus day
            Date d = cal.getTime();
            // Titles use month-day-year in the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            return ( sdf != null && d != null ) ? sdf.format(d) : "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the add screen refreshes. The position is saved first so
        // that re-setting the adapter, which rebuilds the pages and reruns their queries, leaves
        // the user on the same day.
        if(requestCode == REQUEST_CODE){
            if(resultCode == RESULT_OK){
                int position = mViewPager.getCurrentItem();
                mViewPager.setAdapter(mHistoryCollectionPagerAdapter); //set the adapter again to update fragment
                mViewPager.setCurrentItem(position);
            }
        }
    }

    // A fragment containing a simple view.
    public static class HistoryListFragment extends Fragment implements HistoryItemDialogFragment.HistoryItemDialogListener{
        public static final String ARG_OBJECT = "object";
        public static final String ARG_DATE = "date";
        private Date currentDate;
        private RecyclerView mRecyclerView;
        private RecyclerView.LayoutManager mLayoutManager;
        private ExerciseLogAdapter mAdapter;
        /**
         * Passed to ExerciseLogAdapter at construction; query results, copies and deletes change
         * this list in place and then notify the adapter.
         */
        private List<ParseObject> mExcerciseLogs = new ArrayList<ParseObject>();
        /**
         * Start (00:00:00.000) and end (23:59:59.999) of this page's day in local time; every
         * ExerciseLog query here filters date inclusively between them.
         */
        private Date mBegin;
        private Date mEnd;
        private TextView  mCalTextview, mTimeTextView;
        /**
         * Static, so every page fragment in the process shares it: once one Exercise query
         * succeeds, later pages skip it. It is set only on success, so the next view created
         * retries a failed load.
         */
        private static boolean loadedAllExercises = false;
        /**
         * updateSummary recomputes both totals from scratch; mTotalTime sums the logs' length
         * values, which are then formatted as milliseconds.
         */
        private int mTotalTime, mTotalCalories;


        public HistoryListFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {

           final View rootView = inflater
                    .inflate(R.layout.fragment_day_history_object,
                            container, false);
            // currentDate is null if the argument is missing; clearTime and getEnd then return
            // null, and the add button does nothing.
            currentDate = (Date) getArguments().getSerializable(ARG_DATE);
            mBegin = clearTime(currentDate);
            mEnd = getEnd(currentDate);

            if(!loadedAllExercises) {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Exercise");
                // Fetches at most 200 Exercise records and indexes them in
                // MyApplication.exerciseMap by objectId; notifying the adapter afterwards lets
                // visible rows redraw once the map is filled.
                query.setLimit(200);
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> exercises, ParseException e) {
                        if (e == null) {
                            loadedAllExercises = true;
                            for (ParseObject exercise : exercises) {
                                MyApplication.exerciseMap.put(exercise.getObjectId(), exercise);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                });
            }
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.history_recycler_view);
            mTimeTextView = (TextView) rootView.findViewById(R.id.leftNumber);
            mCalTextview = (TextView) rootView.findViewById(R.id.rightNumber);
            FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryAgent.logEvent("Log_Add");
                    Intent exerciseIntent = new Intent(getActivity(), RecentActivity.class);
                    if (currentDate != null) {
                        // Passes 23:57:59.999 of this page's day (end of day minus two minutes), a
                        // time inside this page's mBegin to mEnd range. The launch goes through
                        // the activity, so its result returns under REQUEST_CODE to
                        // onActivityResult.
                        Date d = getEnd(currentDate);
                        long currentTime = d.getTime();
                        d = new Date(currentTime - 60 * 2 * 1000); // sub 2 minute
                        exerciseIntent.putExtra("date", d);
                        getActivity().startActivityForResult(exerciseIntent, REQUEST_CODE);
                    }
                }
            });
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            mRecyclerView.setHasFixedSize(true);

            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            // specify an adapter
            mAdapter = new ExerciseLogAdapter(mExcerciseLogs);
            mAdapter.SetOnItemClickListener( new ExerciseLogAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    FlurryAgent.logEvent("Log_Edit");
                    ParseObject exerciseLog = mExcerciseLogs.get(position);

                    // The dialog receives the same ParseObject held in mExcerciseLogs, plus this
                    // fragment as listener and the row position, which come back in
                    // onDialogPositiveClick and onDialogDeleteClick.
                    HistoryItemDialogFragment history = new HistoryItemDialogFragment();
                    history.exerciseLog = exerciseLog;
                    history.mListener = HistoryListFragment.this;
                    history.position = position;
                    history.show(getActivity().getFragmentManager(), "logEdit");
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }

                @Override
                public void onCopyClick(View view, int position) {
                    FlurryAgent.logEvent("Log_Copy");
                    // A negative position is logged and the copy skipped before mExcerciseLogs.get
                    // could throw.
                    if (position < 0) {
                        Log.e(TAG, "onCopyClick() called with: " + "view = [" + view + "], position = [" + position + "]");
                        return;
                    }
                    ParseObject currentLog = mExcerciseLogs.get(position);
                    ParseObject exerciseLog = new ParseObject("ExerciseLog");
                    // name and exerciseID are copied only when present, so the copy leaves those
                    // keys unset rather than putting null.
                    if (currentLog.getString("name") != null) {
                        exerciseLog.put("name", currentLog.getString("name"));
                    }
                    if (currentLog.getString("exerciseID") != null) {
                        exerciseLog.put("exerciseID", currentLog.getString("exerciseID"));
                    }
                    Date d = currentLog.getDate("date");
                    long date = d.getTime();
                    // The copy is stamped one second after the original, so ascending date order
                    // puts it after its source. An original at 23:59:59.500 yields 00:00:00.500
                    // the next day, outside mEnd, so the reload would not show the copy on this
                    // page.
                    date += 1000;

                    d = new Date(date);
                    exerciseLog.put("date", d);
                    exerciseLog.put("length", currentLog.getInt("length"));
                    exerciseLog.put("reps", currentLog.getInt("reps"));
                    exerciseLog.put("weight", currentLog.getInt("weight"));
                    exerciseLog.put("weightKg", currentLog.getInt("weightKg"));
                    exerciseLog.put("user", ParseUser.getCurrentUser());
                    exerciseLog.put("sequence", 0);
                    exerciseLog.put("calories", currentLog.getDouble("calories"));
                    exerciseLog.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // After the save, the whole day is re-queried, and the list is cleared
                            // and refilled so the copy appears in server order with updated
                            // totals. Any failure only shows a No network toast, and only while a
                            // context is available.
                            if (e == null) {
                                ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ExerciseLog");
                                query.whereEqualTo("user", ParseUser.getCurrentUser());
                                query.whereGreaterThanOrEqualTo("date", mBegin);
                                query.whereLessThanOrEqualTo("date", mEnd);
                                query.orderByAscending("date");
                                query.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(List<ParseObject> objects, ParseException e) {
                                        if (e == null) {
                                            mExcerciseLogs.clear();
                                            mExcerciseLogs.addAll(objects);
                                            mAdapter.notifyDataSetChanged();
                                            updateSummary();
                                        } else if (getContext() != null)
                                            Toast.makeText(getContext(), "No network", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (getContext() != null) {
                                Toast.makeText(getContext(), "No network", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onNameClick(View v, int position) {
                    TextView exerciseName = (TextView) v.findViewById(R.id.historyExercise);

                    // Only a non-empty displayed name opens the per-exercise history screen,
                    // passing that text as EXERCISE_NAME.
                    if(!exerciseName.getText().toString().equals("")) {
                        Intent intent = new Intent(getActivity(), ExerciseHistoryActivity.class);
                        intent.putExtra("EXERCISE_NAME", exerciseName.getText().toString());
                        startActivity(intent);
                    }
                }
            });
            mRecyclerView.setAdapter(mAdapter);

            //query data from back end
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ExerciseLog");
            query.whereEqualTo("user", ParseUser.getCurrentUser());
            query.whereGreaterThanOrEqualTo("date", mBegin);
            query.whereLessThanOrEqualTo("date", mEnd);
            query.orderByAscending("date");
            // The first load appends to the list without clearing it, then recomputes the summary;
            // on failure only a toast appears and the list is left unchanged.
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null) {
                        mExcerciseLogs.addAll(objects);
                        mAdapter.notifyDataSetChanged();
                        updateSummary();
                    } else if (getContext() != null) {
                        Toast.makeText(getContext(), "No network", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return rootView;
        }

        @Override
        public void onDialogPositiveClick(ParseObject log, boolean isNew, int position) {
            // A new log is not in the list yet, so the day is re-queried to place it by date.
            if (isNew) {
                ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ExerciseLog");
                query.whereEqualTo("user", ParseUser.getCurrentUser());
                query.whereGreaterThanOrEqualTo("date", mBegin);
                query.whereLessThanOrEqualTo("date", mEnd);
                query.orderByAscending("date");
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        if (e == null) {
                            // Replaced only when the results arrive, together with the notify, so
                            // the list and the adapter never disagree and an error keeps the list.
                            mExcerciseLogs.clear();
                            mExcerciseLogs.addAll(objects);
                            mAdapter.notifyDataSetChanged();
                            updateSummary();
                        }
                    }
                });
            } else {
                // Otherwise the log passed to the dialog is the same instance held in the list, so
                // a redraw and fresh totals reflect any change made to it.
                mAdapter.notifyDataSetChanged();
                updateSummary();
            }
        }



        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            //do nothing
        }

        @Override
        public void onDialogDeleteClick(ParseObject log, int position) {
            // Accepts only positions from 0 to size minus 1; any other position is logged and the
            // list is left alone. Only the local list changes here.
            if (position < mExcerciseLogs.size() && position >= 0) {
                mAdapter.notifyItemRemoved(position);
                mExcerciseLogs.remove(position);

                updateSummary();
            } else {
                Log.e(TAG, "onDialogDeleteClick: " + "invalid position :" + position);
            }
        }
        private void updateSummary() {
            //update summary
            mTotalCalories = 0;
            mTotalTime = 0;
            for (ParseObject ob : mExcerciseLogs) {
                // Each log's calories are rounded before summing, so two logs of 2.4 give 4, not
                // the 5 that rounding the 4.8 total would give.
                int cal = (int) Math.round(ob.getDouble("calories"));
                int len = ob.getInt("length");

                mTotalCalories += cal;
                mTotalTime += len;
            }
            mCalTextview.setText(Integer.toString(mTotalCalories));
            // The summed length values are treated as milliseconds: a total of 125000 displays as
            // 2 : 5.
            mTimeTextView.setText(convertTimeFromMillis(mTotalTime));
        }
        /**
         * Returns 23:59:59.999 on the input's day in the default time zone, or null for null
         * input; paired with clearTime, it bounds the inclusive day queries.
         */
        public static Date getEnd(Date input) {
            if (input == null)
                return null;

            Calendar cal = Calendar.getInstance();
            cal.setTime(input);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);
            return cal.getTime();
        }

        /**
         * Returns midnight at the start of the input's day in the default time zone, or null for
         * null input.
         */
        public static Date clearTime(Date input) {
            if (input == null)
                return null;

            Calendar cal = Calendar.getInstance();
            cal.setTime(input);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return cal.getTime();
        }
        /**
         * Whole minutes, then the remaining seconds, with no padding or hour rollover: 125000 ms
         * gives 2 : 5 and 3725000 ms gives 62 : 5; leftover milliseconds are dropped.
         */
        public static String convertTimeFromMillis(long millis) {
            return String.format("%d : %d",
                    TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            );
        }
    }
}
