package vimo.co.seven.trainer.WorkoutDetail.summary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import vimo.co.seven.R;
import vimo.co.seven.Utils;

/**
 * The end of a video workout: calories burned and time spent (extras "calorie", "TIME_SECOND"),
 * with a share button that hands both to SharePhotoActivity.
 */
public class WorkoutSummaryActivity extends AppCompatActivity {

    private int calorie;
    private int second;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_summary);
        calorie = getIntent().getIntExtra(SharePhotoActivity.INPUT_CALORIE, 0);
        second = getIntent().getIntExtra(SharePhotoActivity.INPUT_TIME_SECOND, 0);
        ((TextView) findViewById(R.id.summaryCalorie)).setText(getString(R.string.cal_num, calorie, (calorie == 1) ? "" : "s"));
        ((TextView) findViewById(R.id.summaryTime)).setText(Utils.secondToHHMMSS(second));
    }

    /** The share button (android:onClick). */
    public void onShareClicked(View view) {
        Intent intent = new Intent(this, SharePhotoActivity.class);
        intent.putExtra(SharePhotoActivity.INPUT_CALORIE, calorie);
        intent.putExtra(SharePhotoActivity.INPUT_TIME_SECOND, second);
        startActivity(intent);
    }

    /** The done button (android:onClick). */
    public void onDoneClicked(View view) {
        finish();
    }
}
