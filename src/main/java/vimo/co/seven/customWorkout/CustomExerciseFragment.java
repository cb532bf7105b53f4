/*
 * newInstance hands in a CompletedExercise that is then changed in place. The tick adds seconds to
 * it, and showResult copies the activity's rep count into it. The host must be both a
 * WorkoutTabListener and a CustomWorkoutTabActivity; the latter owns the motion detection that
 * begin starts and stop clears. The activity's pause and resume reach the page through
 * onActivityPause and onActivityResume. On a resume after logging, a finished set reports itself
 * and turns the page once.
 */
package vimo.co.seven.customWorkout;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milanor.items.CompletedExercise;

import vimo.co.seven.ExerciseSet;
import vimo.co.seven.ObjectStore;
import vimo.co.seven.R;
import vimo.co.seven.customWorkout.Log.CustomWorkoutLogActivity;

/**
 * The page of one set. While shown, a rep-based set is counted by the motion detection and a timed
 * set by a one-second timer; a tap on the count pauses or resumes. "Done" opens the log screen to
 * pick the count and weight; once logged the workout moves on.
 */
public class CustomExerciseFragment extends Fragment {

    /**
     * Set only by newInstance; nothing puts it in the fragment's arguments.
     */
    private CompletedExercise exercise;
    /**
     * True while the pager shows this page. onCreateView and onActivityResume call begin only
     * while it is set.
     */
    private boolean selected;
    /**
     * Flipped by a tap on the count. While it is true, begin does nothing.
     */
    private boolean paused;
    /**
     * Makes a finished set report and advance once, not on every later resume.
     */
    private boolean advanced;
    private TextView countView;
    private TextView weightView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used only by timed sets. Each second adds one to the set's seconds (29 becomes 30), and the
     * tick posts itself again until stop or onActivityPause removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            exercise.setSeconds(exercise.getSeconds() + 1);
            refresh();
            ((WorkoutTabListener) getActivity()).onTimerTick();
            handler.postDelayed(this, 1000);
        }
    };

    public static CustomExerciseFragment newInstance(CompletedExercise exercise) {
        CustomExerciseFragment fragment = new CustomExerciseFragment();
        fragment.exercise = exercise;
        return fragment;
    }

    public CompletedExercise getExercise() {
        return exercise;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_exercise, container, false);
        ((TextView) view.findViewById(R.id.exerciseName)).setText(exercise.getName());
        ((TextView) view.findViewById(R.id.setInfo)).setText(getString(R.string.cw_set_info,
                exercise.getSet(), exercise.getSetTotal(), exercise.getCurrentPage(), exercise.getTotalPage()));
        countView = (TextView) view.findViewById(R.id.count);
        weightView = (TextView) view.findViewById(R.id.weight);
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paused = !paused;
                ((WorkoutTabListener) getActivity()).setPauseIconVisible(paused);
                if (paused) {
                    stop();
                } else {
                    begin();
                }
            }
        });
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops counting before the log screen opens. The exercise is passed to that
                // screen through ObjectStore under "cwexercise".
                stop();
                ObjectStore.getInstance().put("cwexercise", exercise);
                startActivity(new Intent(getActivity(), CustomWorkoutLogActivity.class));
            }
        });
        refresh();
        // If onNextTab already marked the page selected, counting starts as soon as the views
        // exist.
        if (selected) {
            begin();
        }
        return view;
    }

    /** The pager now shows this page. */
    public void onNextTab(int index) {
        // The index is not read; marking the page selected is what starts the count.
        selected = true;
        begin();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a selected page stops, so hints for pages that were never shown leave the
        // activity's tracking alone.
        if (!isVisibleToUser && selected) {
            selected = false;
            stop();
        }
    }

    /** Shows the reps the motion detection counted for this exercise. */
    public void showResult(ExerciseSet set) {
        exercise.setReps(((CustomWorkoutTabActivity) getActivity()).reps);
        refresh();
    }

    public void onActivityPause() {
        // Removing the tick stops a timed set's seconds while the activity is in the background.
        handler.removeCallbacks(tick);
    }

    public void onActivityResume() {
        // Before the views exist there is nothing to refresh or start.
        if (countView == null) {
            return;
        }
        refresh();
        // Once the set reports finished, the activity is told the set is done and the pager moves
        // on.
        if (exercise.isFinished()) {
            if (!advanced) {
                advanced = true;
                WorkoutTabListener listener = (WorkoutTabListener) getActivity();
                listener.onSetFinished();
                listener.nextPage();
            }
        } else if (selected) {
            begin();
        }
    }

    private void begin() {
        // Nothing is counted while the views are missing, while paused, or after the set is
        // finished.
        if (countView == null || paused || exercise.isFinished()) {
            return;
        }
        if (exercise.isRepBased()) {
            ((CustomWorkoutTabActivity) getActivity()).startDetection();
        } else {
            // The old tick is removed first, so repeated calls to begin keep a single tick one
            // second apart.
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 1000);
        }
    }

    private void stop() {
        handler.removeCallbacks(tick);
        // getActivity is null once the page is detached, and stop can run after that.
        if (getActivity() != null) {
            ((CustomWorkoutTabActivity) getActivity()).clearTracking();
        }
    }

    private void refresh() {
        if (countView == null) {
            return;
        }
        if (exercise.isRepBased()) {
            countView.setText(getString(R.string.cw_reps_of, exercise.getReps(), exercise.getTargetRep()));
        } else {
            countView.setText(getString(R.string.cw_secs_of, exercise.getSeconds(), exercise.getTargetTimeSec()));
        }
        // For example, a weight of 20 not in pounds shows as "20 kg".
        weightView.setText(exercise.getWeight() + (exercise.isInPounds() ? " lb" : " kg"));
    }
}
