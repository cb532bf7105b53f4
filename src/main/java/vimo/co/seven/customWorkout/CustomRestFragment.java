/*
 * newInstance sets the count to the rest item's target seconds. setUserVisibleHint starts the tick
 * when the page is shown with time left, and removes the tick when the page is hidden. Each tick
 * lowers the count, redraws and tells the WorkoutTabListener host; at zero it reports the rest
 * finished and turns the page. The activity's pause and resume hold and restart the tick without
 * changing running.
 */
package vimo.co.seven.customWorkout;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milanor.items.RestItem;

import vimo.co.seven.R;

/**
 * The rest page: counts the rest down while shown, previews the next exercise, and moves on when
 * the rest is over.
 */
public class CustomRestFragment extends Fragment {

    private RestItem rest;
    private int remaining;
    /**
     * True while the page is shown with time left. onCreateView and onActivityResume restart the
     * tick only while it is set.
     */
    private boolean running;
    private TextView timeView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A 30 second rest takes 30 ticks; the 30th shows 0s and moves on.
            remaining--;
            refresh();
            WorkoutTabListener listener = (WorkoutTabListener) getActivity();
            listener.onTimerTick();
            if (remaining > 0) {
                handler.postDelayed(this, 1000);
            } else {
                // Cleared before nextPage so that a later resume or view creation does not start a
                // finished rest again.
                running = false;
                listener.onRestFinished();
                listener.nextPage();
            }
        }
    };

    public static CustomRestFragment newInstance(RestItem rest) {
        CustomRestFragment fragment = new CustomRestFragment();
        fragment.rest = rest;
        fragment.remaining = rest.getTargetRestTimeSec();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_rest, container, false);
        timeView = (TextView) view.findViewById(R.id.restTime);
        // Shows the next exercise's name, its reps or seconds, and its weight with its unit.
        String next = rest.getNextExerciseName() + " " + (rest.isNextRepBased()
                ? getString(R.string.cw_reps, rest.getNextRep()) : getString(R.string.cw_secs, rest.getNextSeconds()))
                + " " + rest.getNextWeightUnitless() + (rest.isNextWeightUnitIsLb() ? " lb" : " kg");
        ((TextView) view.findViewById(R.id.nextExercise)).setText(getString(R.string.cw_next, next));
        refresh();
        if (running) {
            start();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A rest that has run out does not restart when its page is shown again.
        running = isVisibleToUser && remaining > 0;
        if (running) {
            start();
        } else {
            handler.removeCallbacks(tick);
        }
    }

    public void onActivityPause() {
        handler.removeCallbacks(tick);
    }

    public void onActivityResume() {
        if (running) {
            start();
        }
    }

    private void start() {
        handler.removeCallbacks(tick);
        // A hint can arrive before the view exists. In that case onCreateView starts the tick,
        // since refresh needs timeView.
        if (timeView != null) {
            handler.postDelayed(tick, 1000);
        }
    }

    private void refresh() {
        timeView.setText(remaining + "s");
    }
}
