/*
 * Shows one step of a workout in the pager: a countdown for a starting, rest or timed exercise
 * step, or a target-rep prompt. On exercise steps that have an algorithm it also counts reps from
 * the device sensors. The step comes from PagerAdapter's arguments and is read once by
 * readArguments. setUserVisibleHint starts the countdown runnable and rep counting when the page
 * becomes visible and stops both when it is hidden. The runnable reposts itself every 20 ms,
 * updates the seconds text, speaks the last numbers through the shared TextToSpeech and calls
 * onTimeout once time is up.
 */
package vimo.co.seven;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A fragment showing a single workout or rest step with its countdown.
 */
public class PageFragment extends Fragment {

    private String TAG  = getClass().getSimpleName();
    private OnFragmentInteractionListener mListener;
    /**
     * Set from outside; the countdown reposts itself only while this is true.
     */
    public static Boolean currentlyVisible;

    private Exercise mExercise;
    TextView mWorkoutName;
    TextView mSecondsView;
    /**
     * Non-null marks a starting or rest page; null marks an exercise page.
     */
    private String mRestStarting;
    private int mSet;
    private int mSeconds = 30;
    private Handler mHandler = new Handler();
    /**
     * Elapsed time is now minus mStartTime plus mAccumulatedTime, so a pause and resume keep the
     * time already counted.
     */
    private long mStartTime;
    private long mAccumulatedTime;
    /**
     * Seconds remaining on the previous tick, so each number is spoken once when the display
     * changes.
     */
    private int lastsec;
    public static TextToSpeech mTTS;
    /** Counts this exercise page's reps from the phone's sensors (see startCounting). */
    private CycleDetector mDetector;
    private int mRepsBefore;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis();
            // Integer seconds must exceed the limit, so with 30 seconds onTimeout fires once 31
            // full seconds have passed. The runnable then stops reposting.
            if (((time - mStartTime) + mAccumulatedTime) / 1000 > mSeconds) {
                if (mListener != null) mListener.onTimeout();
            } else {
                int degrees = (int) (time - mStartTime + mAccumulatedTime) * 360 / mSeconds / 1000;
                int currentsec = (int) (time - mStartTime + mAccumulatedTime)/1000;
                // Speaks when the remaining seconds change from 4, 3 or 2. It says the new value,
                // so 4 to 3 speaks "3", down to "1".
                if (mSeconds - currentsec != lastsec && mTTS != null && lastsec <= 4 && lastsec >= 2) {
                    mTTS.speak(Integer.toString(lastsec - 1), TextToSpeech.QUEUE_FLUSH, null);
                }
                lastsec = mSeconds-currentsec;
                mSecondsView.setText(Integer.toString(mSeconds - currentsec));
                if (currentlyVisible) mHandler.postDelayed(mRunnable, 20);
            }
        }
    };

    public interface OnFragmentInteractionListener {
        void onTimeout();

        void onAppear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the page layout.
        View rootView = inflater
                .inflate(R.layout.fragment_page, container, false);
        // After recreation the saved step and timer state replace the values readArguments set in
        // onCreate.
        if(savedInstanceState != null) {
            mExercise = (Exercise)savedInstanceState.getSerializable("exercise");
            mRestStarting = savedInstanceState.getString("reststarting");
            mSet = savedInstanceState.getInt("set");
            mSeconds = savedInstanceState.getInt("seconds");
            lastsec = savedInstanceState.getInt("lastsec");
            mStartTime = savedInstanceState.getLong("starttime");
            mAccumulatedTime = savedInstanceState.getLong("accumulatedtime");
        }
        mWorkoutName = ((TextView) rootView.findViewById(R.id.routinename));
        mSecondsView = ((TextView) rootView.findViewById(R.id.seconds));

        mSecondsView.setText(Integer.toString(mSeconds));
        // Starting and rest pages name the next exercise. A rep-target exercise hides the
        // countdown, and a timed exercise shows its name.
        if (mRestStarting != null)
            mWorkoutName.setText("Up next: " + mExercise.name);
        else if (mExercise.targetReps > 0) {
            mWorkoutName.setText("Target: " + mExercise.targetReps + " reps. Swipe left when done.");
            mSecondsView.setVisibility(View.INVISIBLE);
        } else mWorkoutName.setText(mExercise.name);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /** The page's step from PagerAdapter; the pager may show the page before onCreate. */
    private void readArguments() {
        // Reads the arguments only while no step is set, so onCreate and a visibility change
        // before it do not read them twice.
        if(mExercise == null) {
            Bundle bundle = getArguments();
            mExercise = (Exercise)bundle.getSerializable("exercise");
            mSet = bundle.getInt("set");
            mSeconds = bundle.getInt("time");
            // A missing or zero time falls back to 30 seconds.
            if (mSeconds == 0) mSeconds = 30;
            mRestStarting = bundle.getString("title");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("exercise", mExercise);
        outState.putString("reststarting", mRestStarting);
        outState.putInt("set", mSet);
        outState.putInt("seconds", mSeconds);
        outState.putInt("lastsec", lastsec);
        outState.putLong("starttime", mStartTime);
        outState.putLong("accumulatedtime", mAccumulatedTime);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            readArguments();
            if (mListener != null) mListener.onAppear();
            if (mTTS != null && mRestStarting != null) {
                mTTS.speak("Up next: " + mExercise.name,
                        TextToSpeech.QUEUE_FLUSH,  // Drop all pending entries in the playback queue.
                        null);}
            WorkoutActivity.currentFragment = this;
            // Timed exercises and starting or rest pages run the countdown, unless the workout is
            // paused. Rep-target exercises have no countdown.
            if (mExercise.targetReps == 0 || mRestStarting != null) {
                if (!WorkoutActivity.mPaused) {
                    mStartTime = System.currentTimeMillis();
                    mHandler.post(mRunnable);
                }
            }
            // Returns at once on starting and rest pages or when a detector already runs.
            startCounting();
        } else {
            // Hiding stops the countdown and drops the detector, so the next time the page is
            // shown a fresh one is built.
            mHandler.removeCallbacks(mRunnable);
            if (mDetector != null) {
                mDetector.tearDownSensor(null);
                mDetector.pauseSensor();
                mDetector = null;
            }
            WorkoutActivity.currentFragment = null;
        }
    }

    /**
     * Adds the time since the last start or resume to mAccumulatedTime; pair each call with
     * resume, which restarts the clock.
     */
    public void pause() {
        mHandler.removeCallbacks(mRunnable);
        long time = System.currentTimeMillis();
        mAccumulatedTime += time - mStartTime;
    }

    public void resume() {
        mStartTime = System.currentTimeMillis();
        mHandler.post(mRunnable);
    }

    /**
     * Stops the countdown without adding the elapsed time.
     */
    public void pauseCounting() {
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * On an exercise page, counts reps with the exercise's algorithm ("GYR2A": signal GYR, axis
     * 2, detector A) on the sensors that signal needs.
     */
    private void startCounting() {
        String algo = mExercise.algorithm;
        if (mRestStarting != null || algo == null || mDetector != null) return;
        // The average before this set, so updateCount can fold this set's count into it.
        mRepsBefore = mExercise.averagereps;
        mDetector = new CycleDetector(algo, mExercise.threshold, mExercise.gap, mExercise.lpf);
        mDetector.mPageFragment = this;
        // A prefix that is not GYR, ACC or GRV uses accelerometer and rotation vector together.
        mDetector.setupSensor(algo.startsWith("GYR") ? CycleDetector.GYRO
                : algo.startsWith("ACC") ? CycleDetector.ACCELEROMETER
                : algo.startsWith("GRV") ? CycleDetector.ROTOVECTOR
                : CycleDetector.ACCELEROMETER | CycleDetector.ROTOVECTOR);
        mDetector.startSensor();
    }

    /** The reps counted in this set: shown on the page and kept as the exercise's reps per set. */
    public void updateCount(int count) {
        mWorkoutName.setText(mExercise.name + ": " + count + " reps");
        // Running average over sets, with mSet counted from 0: in the third set (mSet 2), a prior
        // average of 10 and 13 reps give (20 + 13) / 3 = 11 after integer division.
        mExercise.averagereps = (mRepsBefore * mSet + count) / (mSet + 1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; any other activity fails at attach
            // time.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Writes at error level, but only when debug logging is enabled for the tag.
     */
    private static void LOGD(final String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.e(tag, message);
        }
    }
}
