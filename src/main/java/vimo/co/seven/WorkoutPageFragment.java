/*
 * WearPagerAdapter builds each page with only its page index in the arguments, then hands it the
 * shared WorkoutSession and listener through setSession. The name, the rest or exercise length,
 * the reps and the picture are all looked up in the session by that index. setUserVisibleHint
 * drives the countdown: showing the page records it in WearActivity.timer and restarts it from the
 * full time, and leaving the page stops it. pauseTimer and resumeTimer are public so the activity
 * can hold and continue the shown page, and they remove or register the sensor listener along with
 * the tick.
 */
package vimo.co.seven;

import android.app.Fragment;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import vimo.co.seven.trainer.ExerciseItem;
import vimo.co.seven.trainer.WorkoutSession;
import vimo.co.seven.trainer.sync.SendPhoneMessageIntentService;

/**
 * One page of a watch workout (see WorkoutSession): the rest before an exercise or the exercise,
 * with its countdown, which runs while the page is the one shown and moves the workout on when it
 * ends. On the page of an exercise counted in reps, the motion sensor named by the exercise's
 * algorithm (GYR: gyroscope, else accelerometer; its fourth character the axis) counts a rep at
 * each peak, and each count goes to WearActivity and to the phone ("rep:position:reps").
 */
public class WorkoutPageFragment extends Fragment implements SensorEventListener {

    /** Whether WearActivity is in the foreground; the countdown holds while it is not. */
    public static boolean activityResumed;

    private static final String ARG_PAGE = "page";

    private WorkoutSession session;
    private WorkoutPageListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left on this page. It is reset to the full rest or exercise length on each start,
     * and when views are made for a page that is not running.
     */
    private int remaining;
    /**
     * True from startTimer until stopTimer. resumeTimer does nothing while it is false, so a page
     * that is not shown never ticks.
     */
    private boolean running;
    private int reps;
    /**
     * Created on the first resume and then kept, so its threshold and state carry over across
     * pauses.
     */
    private PeakValleyDetector detector;
    /**
     * Index into SensorEvent.values, taken from the algorithm's fourth character. It is 0 when
     * that character is missing or outside 0 to 2.
     */
    private int axis;
    private TextView timeView;
    private TextView repsView;
    private GifImageView pictureView;

    /**
     * Runs each second on the main looper. While the activity is in the background it posts itself
     * again without counting, so time passes only in the foreground. When remaining reaches 0 it
     * stops and asks the listener for the next page; with 1 second left, the next foreground tick
     * ends the page.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (activityResumed) {
                remaining--;
                showTime();
            }
            if (remaining > 0) {
                handler.postDelayed(this, 1000);
            } else {
                stopTimer();
                listener.onNextPage();
            }
        }
    };

    public static WorkoutPageFragment newInstance(int page) {
        WorkoutPageFragment fragment = new WorkoutPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from the adapter's instantiateItem. Every lookup by page index goes through the
     * session set here.
     */
    void setSession(WorkoutSession session, WorkoutPageListener listener) {
        this.session = session;
        this.listener = listener;
    }

    private int getPage() {
        return getArguments().getInt(ARG_PAGE);
    }

    private ExerciseItem getExercise() {
        return session.getExercise(getPage());
    }

    public int getRoundNumber() {
        return session.getRoundNumber(getPage());
    }

    public int getExerciseNumber() {
        // The session's index is zero-based; for example, index 2 is shown as exercise 3.
        return session.getExerciseIndex(getPage()) + 1;
    }

    private boolean countsReps() {
        return !session.isRestPage(getPage()) && !getExercise().isTimeBased();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_page, container, false);
        TextView nameView = (TextView) view.findViewById(R.id.page_name);
        timeView = (TextView) view.findViewById(R.id.page_time);
        repsView = (TextView) view.findViewById(R.id.page_reps);
        pictureView = (GifImageView) view.findViewById(R.id.page_picture);
        String name = getExercise().getName();
        nameView.setText(session.isRestPage(getPage()) ? getString(R.string.wear_page_up_next, name) : name);
        repsView.setVisibility(countsReps() ? View.VISIBLE : View.GONE);
        // A page that is already running keeps its remaining time when its view is made again,
        // instead of restarting.
        if (!running) {
            remaining = getFullTime();
        }
        showTime();
        showReps();
        showPicture();
        // When the exercise has no picture yet, asks the phone for it, naming the exercise by its
        // index within the round.
        if (getExercise().getGif() == null) {
            // the phone answers on /gif with the picture of this exercise of the round
            Intent messageIntent = new Intent(getActivity(), SendPhoneMessageIntentService.class);
            messageIntent.putExtra("action type", "request gif");
            messageIntent.putExtra("request gif", session.getExerciseIndex(getPage()));
            getActivity().startService(messageIntent);
        }
        return view;
    }

    /** The page shown runs its countdown from the start; a page left stops it. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility hint can come before the adapter has passed the session; without it there
        // is nothing to time.
        if (session == null) {
            return;
        }
        if (isVisibleToUser) {
            // Lets WearActivity pause and resume whichever page is now shown.
            WearActivity.timer = this;
            startTimer();
            showPicture();
        } else {
            stopTimer();
        }
    }

    private int getFullTime() {
        return session.isRestPage(getPage()) ? getExercise().getRestTime() : getExercise().getLength();
    }

    private void startTimer() {
        // Stopping first removes any pending tick, so only one tick is ever queued and the count
        // restarts from the full time.
        stopTimer();
        remaining = getFullTime();
        running = true;
        showTime();
        // While the workout is paused, the page shows its full time and waits for resumeTimer.
        if (!WearActivity.paused) {
            resumeTimer();
        }
    }

    public void pauseTimer() {
        handler.removeCallbacks(tick);
        if (MyApplication.mSensorManager != null) {
            MyApplication.mSensorManager.unregisterListener(this);
        }
    }

    public void resumeTimer() {
        if (!running) {
            return;
        }
        // Clears any pending tick and sensor listener before posting and registering again.
        // Without this, repeated resumes would speed up the count or register the listener twice.
        pauseTimer();
        handler.postDelayed(tick, 1000);
        if (countsReps() && MyApplication.mSensorManager != null) {
            String algorithm = getExercise().getAlgorithm() == null ? "" : getExercise().getAlgorithm();
            Sensor sensor = MyApplication.mSensorManager.getDefaultSensor(
                    algorithm.startsWith("GYR") ? Sensor.TYPE_GYROSCOPE : Sensor.TYPE_ACCELEROMETER);
            // For example, "GYR1" reads the gyroscope's values[1], while a null algorithm reads
            // the accelerometer's values[0].
            axis = algorithm.length() > 3 && algorithm.charAt(3) >= '0' && algorithm.charAt(3) <= '2' ? algorithm.charAt(3) - '0' : 0;
            if (detector == null) {
                detector = new PeakValleyDetector();
                // A threshold of 0 or less keeps the detector's own default.
                if (getExercise().getThreshold() > 0) {
                    detector.threshold = getExercise().getThreshold();
                }
            }
            if (sensor != null) {
                // 30000 is the sampling period in microseconds, about 33 samples a second.
                MyApplication.mSensorManager.registerListener(this, sensor, 30000);
            }
        }
    }

    private void stopTimer() {
        running = false;
        pauseTimer();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Event timestamps are in nanoseconds; dividing by 1000000 gives the detector
        // milliseconds. Only a peak counts as a rep.
        if (detector.postNewSample(event.values[axis], event.timestamp / 1000000) != PeakValleyDetector.PEAK) {
            return;
        }
        reps++;
        showReps();
        // The same position and count go to the listener and to the phone, so the two stay in
        // step.
        int position = session.getExercisePosition(getPage());
        listener.setRepCount(position, reps);
        Intent messageIntent = new Intent(getActivity(), SendPhoneMessageIntentService.class);
        messageIntent.putExtra("action type", "updateReps");
        messageIntent.putExtra("updateReps", "rep:" + position + ":" + reps);
        getActivity().startService(messageIntent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void showTime() {
        if (timeView != null) {
            // Negative values show as zero, and the rest splits into minutes and seconds; for
            // example, 75 shows 1 and 15.
            timeView.setText(getString(R.string.wear_page_time, Math.max(remaining, 0) / 60, Math.max(remaining, 0) % 60));
        }
    }

    private void showReps() {
        if (repsView != null) {
            repsView.setText(getString(R.string.wear_page_reps, reps));
        }
    }

    /** Shows the exercise's picture once the phone has sent it. */
    void showPicture() {
        byte[] gif = getExercise().getGif();
        if (pictureView == null || gif == null) {
            return;
        }
        // A picture that fails to decode leaves the view empty instead of showing an old image.
        try {
            pictureView.setImageDrawable(new GifDrawable(gif));
        } catch (IOException e) {
            pictureView.setImageDrawable(null);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending tick and the sensor listener so neither outlives the page.
        stopTimer();
        super.onDestroy();
    }
}
