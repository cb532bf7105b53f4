/*
 * Builds the activity dashboard: three progress rings (active days this week, minutes today,
 * active days this month), plus calorie and weight lists handed to DashboardRecyclerAdapter.
 * onCreate starts four independent background Parse queries: weekly Dashboard rows, the newest
 * weights, monthly Dashboard rows and the user's goal row. The ring callbacks fill -1 sentinel
 * fields and each calls updateRingValuesAndAnimate, which draws only once all the inputs it checks
 * are set, so the callbacks may arrive in any order. Goals are edited in EditGoalActivity and
 * weights in LogWeightDialogActivity; both report back through onActivityResult, and weight
 * objects travel through the ObjectPasser singleton.
 */
package vimo.co.seven.toolbarMenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import vimo.co.seven.MyApplication;
import vimo.co.seven.R;
import vimo.co.seven.Utils;
import vimo.co.seven.toolbarMenu.customView.PercentView;
import vimo.co.seven.trainer.WorkoutDetail.ObjectPasser;

@SuppressWarnings("deprecation")
public class DashboardActivity extends MainActivity {

	private static final String TAG = "DashboardActivity";
	/**
	 * A value of -1 means "not loaded yet"; updateRingValuesAndAnimate refuses to draw while a
	 * checked value is still negative.
	 */
	private int dailySessionLengthSec = -1;
	private int weeklySessionDays = -1;
	private int monthlySessionDays = -1;
	private int dailyGoalMin = -1;
	private int weeklyGoalDay = -1;

	private PercentView weeklyCircle;
	private PercentView dailyCircle;
	private PercentView monthlyCircle;

	private static final int EDIT_GOAL_REQUEST_CODE = 888;
	private static final int LOG_WEIGHT_REQUEST_CODE = 999;
	private DashboardRecyclerAdapter adapter;
	private FrameLayout progressBarFrame;
	private LinearLayout topContent;
	/**
	 * Kept oldest first once loaded, so the last element is the newest weight.
	 */
	private List<ParseObject> weightList = new ArrayList<ParseObject>();
	private ParseObject todayWeightObj; // if no weight is registered, this will be null

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		init(R.id.nav_activity);

		ImageView girl = (ImageView) findViewById(R.id.girl);
		progressBarFrame = (FrameLayout) findViewById(R.id.progressBarFrame);
		topContent = (LinearLayout) findViewById(R.id.topContent);
		// Trainers see a spinner in place of the rings until the goals and session data have all
		// arrived.
		if (MyApplication.isTrainer) {
			girl.setVisibility(View.GONE);
			setViewOnTopContentLoaded(false);
		} else {
			girl.setVisibility(View.VISIBLE);
			// For other users, the ring area and the spinner are both hidden, although the queries
			// below still run and fill in the values.
			topContent.setVisibility(View.GONE);
			progressBarFrame.setVisibility(View.GONE);
		}

		TextView editgoal = (TextView) findViewById(R.id.editgoal);
		editgoal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("edit_goal_clicked");

				Intent myIntent = new Intent(DashboardActivity.this, EditGoalActivity.class);
				// These may still be -1 if the user query has not returned yet; EditGoalActivity
				// clamps them into its picker ranges.
				myIntent.putExtra(EditGoalActivity.DAILY_GOAL_MINS, dailyGoalMin);
				myIntent.putExtra(EditGoalActivity.WEEKLY_GOAL_DAYS, weeklyGoalDay);
				startActivityForResult(myIntent, EDIT_GOAL_REQUEST_CODE);
			}
		});

		TextView currentMonth = (TextView) findViewById(R.id.currentMonth);
		currentMonth.setText(getCurrentMonthString());
		TextView currentWeek = (TextView) findViewById(R.id.currentWeek);
		currentWeek.setText(getCurrentWeekString());

		weeklyCircle = (PercentView) findViewById(R.id.circle1);
		dailyCircle = (PercentView) findViewById(R.id.circle2);
		monthlyCircle = (PercentView) findViewById(R.id.circle3);

		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.dashboardRecyclerView);
		mRecyclerView.setHasFixedSize(false);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		adapter = new DashboardRecyclerAdapter(this);
		mRecyclerView.setAdapter(adapter);

		// This week's rows feed both the weekly ring and the adapter's calorie display.
		getLast7DaysCalories(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> caloriesParseList, ParseException e) {
				if (e == null) {
					weekDayUpdateRing(caloriesParseList);
					adapter.updateCalorie(caloriesParseList);
				} else {
					Snackbar.make(progressBarFrame, "Please check network", Snackbar.LENGTH_LONG).show();
				}
			}
		});
		getLast7Weights(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> weightsParseList, ParseException e) {
				if (e == null) {
					weightList = weightsParseList;
					if (weightList != null) {
						// fetched newest first; show them oldest first
						Collections.reverse(weightList);
					}
					if (weightList != null && weightList.size() > 0) {
						// After the reverse, the last element is the newest record, and it becomes
						// todayWeightObj whatever its date.
						todayWeightObj = weightList.get(weightList.size() - 1);
					}

					adapter.updateWeights(weightList);
				} else {
					Snackbar.make(progressBarFrame, "Please check network", Snackbar.LENGTH_LONG).show();
				}
			}
		});
		getCurrentMonthDashboardData(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> monthlyParseList, ParseException e) {
				if (e == null) {
					monthMinUpdateRing(monthlyParseList);
				} else {
					Snackbar.make(progressBarFrame, "Please check network", Snackbar.LENGTH_LONG).show();
				}
			}
		});

		// Goals are read from the _User row whose objectId matches the current user.
		final ParseUser user = ParseUser.getCurrentUser();
		ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
		query.whereEqualTo("objectId", user.getObjectId());
		query.getFirstInBackground(new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject userRow, ParseException e) {
				if (e == null) {
					if (userRow.has("dailyGoal")) {
						dailyGoalMin = userRow.getInt("dailyGoal");
					} else {
						// A missing goal defaults to 1 and is written back with saveEventually,
						// which queues the save rather than waiting for it.
						dailyGoalMin = 1;
						user.put("dailyGoal", dailyGoalMin);
						user.saveEventually();
					}

					if (userRow.has("weeklyGoal")) {
						weeklyGoalDay = userRow.getInt("weeklyGoal");
					} else {
						weeklyGoalDay = 1;
						user.put("weeklyGoal", weeklyGoalDay);
						user.saveEventually();
					}

					// This returns early if the session queries have not finished; their callbacks
					// call it again.
					updateRingValuesAndAnimate();
				}
			}
		});
	}

	private void getLast7DaysCalories(FindCallback<ParseObject> callback) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Dashboard");
		// At most 1000 rows are fetched, and rows beyond that are not counted.
		query.setLimit(1000);
		query.whereEqualTo("user", ParseUser.getCurrentUser());
		query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
		// The comparison is strictly greater-than, so a row dated exactly at the week start is not
		// returned.
		query.whereGreaterThan("date", Utils.getFirstDateOfCurrentWeek());
		query.addAscendingOrder("date");
		query.findInBackground(callback);
	}

	private void getLast7Weights(FindCallback<ParseObject> callback) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("WeightTracker");
		// Fetches the 7 newest weights, newest first; the callback reverses them.
		query.setLimit(7);
		query.whereEqualTo("user", ParseUser.getCurrentUser());
		query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.addDescendingOrder("date");
		query.findInBackground(callback);
	}

	private void getCurrentMonthDashboardData(FindCallback<ParseObject> callback) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Dashboard");
		query.setLimit(1000);
		query.whereEqualTo("user", ParseUser.getCurrentUser());
		query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.whereGreaterThan("date", Utils.getFirstDateOfCurrentMonth());
		query.addAscendingOrder("date");
		query.findInBackground(callback);
	}

	private String getCurrentMonthString() {
		Date date = Calendar.getInstance().getTime();
		// Formats the full month name in the default locale, for example "March".
		DateFormat formatter = new SimpleDateFormat("MMMM");
		return formatter.format(date);
	}

	private String getCurrentWeekString() {
		Calendar c = Calendar.getInstance();
		// Labels the week as Sunday through Saturday, e.g. "3/05 - 3/11", the week
		// Utils.getFirstDateOfCurrentWeek starts.
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date date = c.getTime();
		DateFormat formatter = new SimpleDateFormat("M/dd");
		String firstDate = formatter.format(date);

		// Six days after Sunday is Saturday, the last day of the labelled week.
		c.add(Calendar.DATE, 6);
		date = c.getTime();
		String lastDate = formatter.format(date);
		return firstDate + " - " + lastDate;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == EDIT_GOAL_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// Each goal falls back to 1 if its extra is missing from the result.
				dailyGoalMin = data.getIntExtra(EditGoalActivity.DAILY_GOAL_MINS, 1);
				weeklyGoalDay = data.getIntExtra(EditGoalActivity.WEEKLY_GOAL_DAYS, 1);

				updateRingValuesAndAnimate();
			}
		} else if (requestCode == LOG_WEIGHT_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// the updated weight object is passed back through ObjectPasser
				todayWeightObj = (ParseObject) ObjectPasser.getInstance().get("parse weight object output");
				// The flag defaults to true when absent. When it is false, the list is left
				// unchanged and only the adapter is refreshed.
				if (data.getBooleanExtra("add new weight", true)) {
					weightList.add(todayWeightObj);
				}
				adapter.updateWeights(weightList);
			}
		}
	}

	/**
	 * The top content and the progress frame are always set to opposite visibilities.
	 */
	private void setViewOnTopContentLoaded(boolean isLoaded) {
		topContent.setVisibility(isLoaded ? View.VISIBLE : View.GONE);
		progressBarFrame.setVisibility(!isLoaded ? View.VISIBLE : View.GONE);
	}

	private void updateRingValuesAndAnimate() {
		// monthlySessionDays is set in the same call as dailySessionLengthSec, so checking
		// dailySessionLengthSec also covers it.
		if (weeklyGoalDay < 0 || weeklySessionDays < 0 || dailySessionLengthSec < 0 || dailyGoalMin < 0) {
			Log.e(TAG, "updateRingValuesAndAnimate: invalid value");
			return;
		}

		// Non-trainers keep the top content hidden, so only trainers get the loaded view switched
		// on.
		if (MyApplication.isTrainer) {
			setViewOnTopContentLoaded(true);
		}

		weeklyCircle.setPercentageAndAnimate(weeklySessionDays, weeklyGoalDay, "of " + weeklyGoalDay + " days");

		// Seconds are rounded to whole minutes: 150 s is 2.5 min, which Math.round turns into 3.
		dailyCircle.setPercentageAndAnimate((int)Math.round((float) dailySessionLengthSec / 60.0), dailyGoalMin, "of " + dailyGoalMin + " min");

		// The monthly goal is four weeks' worth of the weekly goal: 3 days a week gives a target
		// of 12 days.
		int monthlyGoal = weeklyGoalDay * 4;
		monthlyCircle.setPercentageAndAnimate(monthlySessionDays, monthlyGoal, "of " + monthlyGoal + " days");
	}

	public void weekDayUpdateRing(List<ParseObject> parseList) {
		// Calendar.equals compares the time instant and the calendar settings. Once the time of
		// day is zeroed, several rows from the same day collapse into one entry: sessions on
		// Monday at 9:00 and 18:00 count as 1 day.
		HashSet<Calendar> mapWeekly = new HashSet<Calendar>();
		Date weekStart = Utils.getFirstDateOfCurrentWeek();
		for (int i = 0; i < parseList.size(); i++) {
			Date date = parseList.get(i).getDate("date");
			Calendar calendarNoTime = Utils.dateToCalendar(date);
			calendarNoTime.set(Calendar.HOUR_OF_DAY, 0);
			calendarNoTime.set(Calendar.MINUTE, 0);
			calendarNoTime.set(Calendar.SECOND, 0);
			calendarNoTime.set(Calendar.MILLISECOND, 0);

			// The raw timestamp is compared with the week start, and only rows on or after it are
			// counted.
			if (!date.before(weekStart)) {
				mapWeekly.add(calendarNoTime);
			}
		}

		weeklySessionDays = mapWeekly.size();
		updateRingValuesAndAnimate();
	}

	public void monthMinUpdateRing(List<ParseObject> parseList) {
		HashSet<Calendar> mapMonthly = new HashSet<Calendar>();
		// Totals sessionLength for rows on or after the start of today: rows of 600 s and 300 s
		// give 900 s, which the daily ring shows as 15 min.
		int todaysTotalSeconds = 0;
		Date todayStart = Utils.getTodayStart();
		for (int i = 0; i < parseList.size(); i++) {
			Date date = parseList.get(i).getDate("date");
			Calendar calendarNoTime = Utils.dateToCalendar(date);
			calendarNoTime.set(Calendar.HOUR_OF_DAY, 0);
			calendarNoTime.set(Calendar.MINUTE, 0);
			calendarNoTime.set(Calendar.SECOND, 0);
			calendarNoTime.set(Calendar.MILLISECOND, 0);
			// Every returned row counts toward the monthly day count, not only today's rows.
			mapMonthly.add(calendarNoTime);

			if (!date.before(todayStart)) {
				todaysTotalSeconds += parseList.get(i).getInt("sessionLength");
			}
		}

		dailySessionLengthSec = todaysTotalSeconds;
		monthlySessionDays = mapMonthly.size();
		updateRingValuesAndAnimate();
	}

	public void openLogWeightDialog(boolean isLb) {
		FlurryAgent.logEvent("log weight clicked");

		// the current weight object is handed over through ObjectPasser
		ObjectPasser.getInstance().put("parse weight object input", todayWeightObj);
		Intent myIntent = new Intent(this, LogWeightDialogActivity.class);
		myIntent.putExtra("is lb", isLb);
		// The result is handled in onActivityResult under LOG_WEIGHT_REQUEST_CODE.
		startActivityForResult(myIntent, LOG_WEIGHT_REQUEST_CODE);
	}
}
