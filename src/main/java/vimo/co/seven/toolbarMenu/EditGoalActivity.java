/*
 * Lets the user pick a daily goal in minutes (1 to 60) and a weekly goal in days (1 to 7),
 * starting from the values in the intent extras clamped into those ranges. Saving writes both
 * values to the current ParseUser with saveEventually, returns them as extras with RESULT_OK, and
 * finishes the activity. The labels above the pickers are refreshed on every picker change and
 * once after the starting values are set.
 */
package vimo.co.seven.toolbarMenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.parse.ParseUser;

import vimo.co.seven.R;

public class EditGoalActivity extends FragmentActivity {
	private TextView dayGoalText;
	private TextView weekGoalText;
	private NumberPicker dailyGoalNumber;
	private NumberPicker dayNumber;

	/**
	 * These keys are used both for the incoming extras and for the result extras that
	 * DashboardActivity reads back.
	 */
	public static final String DAILY_GOAL_MINS = "daily goal min";
	public static final String WEEKLY_GOAL_DAYS = "weekly goal day";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_goal);
		setTitle("EDIT GOALS");

		dayGoalText = (TextView) findViewById(R.id.dayGoalText);
		weekGoalText = (TextView) findViewById(R.id.weekGoalText);


		dailyGoalNumber = (NumberPicker) findViewById(R.id.smallerNumber);
		dailyGoalNumber.setMinValue(1);
		dailyGoalNumber.setMaxValue(60);
		dailyGoalNumber.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
				// Adds "s" unless the value is 1: 1 gives "1 min" and 5 gives "5 mins".
				dayGoalText.setText("Daily Goal: " + newVal + " min" + (newVal == 1 ? "" : "s"));
			}

		});

		dayNumber = (NumberPicker) findViewById(R.id.dayNumber);
		dayNumber.setMinValue(1);
		dayNumber.setMaxValue(7);
		dayNumber.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
				weekGoalText.setText("Weekly Goal: " + newVal + " day" + (newVal == 1 ? "" : "s"));
			}
		});

		Button btn = (Button) findViewById(R.id.button);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("edit_goal_save_button_clicked");

				// clear focus so values typed into the pickers are committed
				dailyGoalNumber.clearFocus();
				dayNumber.clearFocus();

				int totalMin = dailyGoalNumber.getValue();
				// The picker's minimum is already 1; this floor keeps the saved value at 1 or more
				// regardless.
				if (totalMin < 1)
					totalMin = 1;
				int weekGoalDays = dayNumber.getValue();

				ParseUser user = ParseUser.getCurrentUser();
				user.put("dailyGoal", totalMin);
				user.put("weeklyGoal", weekGoalDays);
				// The save is only queued; the result is returned at once, without waiting for the
				// server.
				user.saveEventually();

				Intent returnIntent = new Intent();
				returnIntent.putExtra(DAILY_GOAL_MINS, totalMin);
				returnIntent.putExtra(WEEKLY_GOAL_DAYS, weekGoalDays);
				setResult(RESULT_OK, returnIntent);

				finish();
			}
		});

		// Each goal defaults to 1 when its extra is absent. A -1 sent before the dashboard has
		// loaded its goals is clamped to 1 below.
		int totalMin = getIntent().getIntExtra(DAILY_GOAL_MINS, 1);
		int totalDay = getIntent().getIntExtra(WEEKLY_GOAL_DAYS, 1);
		// Out-of-range values are clamped: 90 minutes becomes 60 and -1 becomes 1. The day picker
		// is treated the same way with 7 and 1.
		if (totalMin > 60) {
			dailyGoalNumber.setValue(60);
		} else if (totalMin < 1) {
			dailyGoalNumber.setValue(1);
		} else {
			dailyGoalNumber.setValue(totalMin);
		}

		if (totalDay > 7) {
			dayNumber.setValue(7);
		} else if (totalDay < 1) {
			dayNumber.setValue(1);
		} else {
			dayNumber.setValue(totalDay);
		}

		// the texts name the clamped values the pickers show
		totalMin = dailyGoalNumber.getValue();
		totalDay = dayNumber.getValue();
		dayGoalText.setText("Daily Goal: " + totalMin + " min" + (totalMin == 1 ? "" : "s"));
		weekGoalText.setText("Weekly Goal: " + totalDay + " day" + (totalDay == 1 ? "" : "s"));
	}
}
