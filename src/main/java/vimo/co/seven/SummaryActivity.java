package vimo.co.seven;

import android.app.Activity;

/**
 * The summary at the end of a workout, on the phone (root WorkoutActivity) and on the watch
 * (WearActivity).
 */
public class SummaryActivity extends Activity {
}
