/*
 * Shows a paged log screen for one custom-workout exercise and writes the result back. onCreate
 * takes the CompletedExercise stored under "cwexercise", works out its mode, count and starting
 * weight, and hands them to a LogPagerAdapter. The pages report back through the
 * WorkoutLogCallback methods: onCountPicked stores the count and moves to the next page. onSaved
 * then updates the exercise and the per-name SyncMotion record in MyApplication.mMotions, and
 * closes the activity.
 */
package vimo.co.seven.customWorkout.Log;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.wearable.activity.WearableActivity;
import android.widget.Toast;

import java.util.Date;

import com.milanor.model.CompletedExercise;

import vimo.co.seven.MyApplication;
import vimo.co.seven.ObjectStore;
import vimo.co.seven.R;
import vimo.co.seven.SyncMotion;

public class CustomWorkoutLogActivity extends WearableActivity implements WorkoutLogCallback {

    private ViewPager pager;
    private CompletedExercise exercise;
    boolean isRepMode;
    /**
     * -1 is kept for the mode not in use, because only the count that matches isRepMode is read
     * from the exercise.
     */
    int reps = -1;
    int seconds = -1;
    int weight;
    boolean isPounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_custom_workout);

        exercise = (CompletedExercise) ObjectStore.getInstance().get("cwexercise");

        // Without a stored exercise there is nothing to log, so the activity closes before any
        // view is bound.
        if (exercise == null) {
            finish();
            return;
        }

        isRepMode = exercise.isRepBased();
        if (isRepMode) {
            this.reps = exercise.getReps();
        } else {
            this.seconds = exercise.getSeconds();
        }
        this.weight = exercise.getWeight();

        // A weight of 0 counts as unset and falls back to the last weight saved for a motion with
        // the same name. For example, exercise weight 0 and a stored mLastWeight of 20 open the
        // pager at 20.
        if (this.weight == 0) {
            if (MyApplication.mMotions.containsKey(exercise.getName())) {
                this.weight = MyApplication.mMotions.get(exercise.getName()).mLastWeight;
            }
        }
        isPounds = exercise.isInPounds();

        LogPagerAdapter adapter = new LogPagerAdapter(
                getFragmentManager(),
                isRepMode,
                reps,
                seconds,
                weight,
                isPounds
        );

        pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(adapter);
    }

    /**
     * The count shown and saved is whatever setCount last stored; only the weight arrives as an
     * argument.
     */
    @Override
    public void onSaved(int weight) {
        this.weight = weight;
        Toast.makeText(this, "Saved " + (isRepMode ? (reps + " reps") : (seconds + " sec")) +
                " weight " + weight + (isPounds ? "lb" : "kg"), Toast.LENGTH_LONG)
                .show();

        exercise.setCompleted(true);

        // Only the field for the exercise's own mode is written, so the -1 placeholder of the
        // other mode is never stored.
        if (exercise.isRepBased()) {
            exercise.setReps(reps);
        } else {
            exercise.setSeconds(seconds);
        }

        exercise.setWeight(weight);

        // The first save for an exercise name creates its motion entry, so a later log of the same
        // exercise can start from mLastWeight.
        SyncMotion m = MyApplication.mMotions.get(exercise.getName());
        if (m == null) {
            m = new SyncMotion();
            m.mName = exercise.getName();
            m.isWatch = true;
            MyApplication.mMotions.put(exercise.getName(), m);
        }

        m.mLastWeight = weight;
        m.mLastRecordTime = new Date().getTime();

        // mLastReps is updated only for rep-based exercises; timed ones leave it as it was.
        if (exercise.isRepBased()) {
            m.mLastReps = exercise.getReps();
        }

        finish();
    }

    @Override
    public void setCount(int count) {
        if (isRepMode) {
            this.reps = count;
        } else {
            this.seconds = count;
        }
    }

    @Override
    public void onCountPicked(int count) {
        // The count is stored before the pager moves to page index 1.
        setCount(count);
        // move to the next page
        pager.setCurrentItem(1, true);
    }

}
