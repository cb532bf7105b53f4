/*
 * Runs the watch's freestyle rep-counting screen. It registers for accelerometer and gyroscope
 * events and passes each event through a MotionDetector, whose processed accel, gyro, gravity and
 * timestamp fields are fed to a MotionDetector2 once the active flag is set. The detector calls
 * back through the DetectListener methods, which switch between the idle, counting and logged
 * views and keep reps and currentSet up to date. Saving hands the set to SaveActivity, and the
 * edited name, reps and weight that come back are merged into the shared MyApplication.mMotions
 * map. Named sets are serialized and pushed over the Wearable data layer, and leaving the screen
 * without saving posts a resume notification.
 */
package vimo.co.seven;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import vimo.co.seven.customWorkout.CustomWorkoutSelectActivity;
import vimo.co.seven.customizedViews.CustomizedCurvedHeader;
import vimo.co.seven.customizedViews.ViewInitializer;
import vimo.co.seven.slidingFragments.SlidingFragmentA;
import vimo.co.seven.slidingFragments.SlidingFragmentB;
import vimo.co.seven.slidingFragments.SlidingFragmentC;
import vimo.co.seven.slidingFragments.SlidingFragmentD;
import vimo.co.seven.tutorial.WelcomeActivity;

/**
 * Implements the detector and save callbacks plus the sliding fragment interfaces, so the pager
 * fragments and the detector all call back into this one instance.
 */
public class DetectActivity extends WearableActivity implements SensorEventListener,
        DetectListener, SaveListener, SlidingFragmentA, SlidingFragmentB, SlidingFragmentC, SlidingFragmentD {

    /**
     * Request code for every SaveActivity launch in this class; onActivityResult uses it to pick
     * the merge path.
     */
    private final int REQUEST_CODE_SAVE = 10;
    /**
     * onActivityResult discards the current set and returns to the detecting view when a RESULT_OK
     * arrives with this code.
     */
    final int REQUEST_CODE_DELETE = 11;
    /**
     * Assigned in onCreate; openSlidingLayer reads it, so that static method works only after an
     * instance has been created.
     */
    static DetectActivity instance;
    GestureDetectorCompat gestureDetector;
    /**
     * Consumes the combined samples, counts reps and owns the ExerciseSet handed out by
     * getCurrentSet and createSet.
     */
    MotionDetector2 motionDetector;
    /**
     * Turns raw sensor events into combined samples; its public fields are read right after
     * handleEvent returns true.
     */
    private MotionDetector sensorProcessor;
    /**
     * Last count shown by showRepCount, replaced by the value SaveActivity returns and reset to 0
     * after sendWorkoutLog sends.
     */
    private int reps;
    /**
     * Set taken from motionDetector when a motion starts; null again after a send or a delete
     * result.
     */
    private ExerciseSet currentSet;
    private SlidingLayer slidingLayer;
    private TextView repCountView;
    private TextView exerciseNameView;
    private TextView repNameView;
    private Chronometer restTimer;
    private TextView loggedMessageView;
    private CustomizedCurvedHeader pulldownHeader;
    private View restTimerContainer;
    private TextView velocityLabel;
    private TextView consistencyLabel;
    private View idleView;
    private View countView;
    private View loggedView;
    private Sensor accelerometer;
    private Sensor gyroscope;
    private NotificationManagerCompat notificationManager;
    /**
     * Creation time in milliseconds; onStop posts no resume notification within the first 5000 ms
     * after this.
     */
    private long startTime;
    /**
     * Partial wake lock held from onEnterAmbient until onExitAmbient or onPause, keeping the CPU
     * running while the screen is in ambient mode.
     */
    private PowerManager.WakeLock ambientWakeLock;
    /**
     * Set on every resume and sent as the start time of each workout report.
     */
    private long lastResumeTime = 0;
    /**
     * True between startListening and stopListening; it makes the detector reset run only on the
     * first start after a stop, not on repeated starts.
     */
    private boolean listening = false;
    /**
     * Only startListening writes this, setting it to true; onSensorChanged forwards samples only
     * while it holds.
     */
    boolean active = false;
    /**
     * Marks that SaveActivity was started so the following onStop skips the resume notification;
     * onStop clears it at its end.
     */
    private boolean saveLaunched = false;
    /**
     * Reused 3x3 row-major buffer filled from each rotation-vector event.
     */
    private float[] rotationMatrix = new float[9];

    /**
     * Fixed table of definitions, each built with this activity, a .bin file name and two
     * integers; it is created during field initialization, before onCreate runs.
     */
    ExerciseDefinition[] exercises = {new ExerciseDefinition(this, "barbelllunge-3io12.bin", 500, 1600),
                                         new ExerciseDefinition(this, "pullup-0o6.bin", 400, 1100),
                                         new ExerciseDefinition(this, "pullup-6o8.bin", 100, 900),
                                         new ExerciseDefinition(this, "closegripbench-6o8-7d.bin", 0, 700),
                                         new ExerciseDefinition(this, "existing_barbell_lunge_12o9.bin", 0, 820),
                                         new ExerciseDefinition(this, "dropsquat-6o8-8d.bin", 600, 1500),
                                         new ExerciseDefinition(this, "chinup5.bin", 400, 1000),
                                         new ExerciseDefinition(this, "pullup-3o6.bin", 1000, 1800),
                                         new ExerciseDefinition(this, "benchpress-5o6-10d.bin", 100, 800),
                                         new ExerciseDefinition(this, "dropsquat-8o5-2d.bin", 500, 1200),
                                         new ExerciseDefinition(this, "benchpress-4o5-20d.bin", 700, 1600),
                                         new ExerciseDefinition(this, "overheadbandpulldown-3o12.bin", 200, 1300),
                                         new ExerciseDefinition(this, "bandpullapart-11o12.bin", 700, 1450),
                                         new ExerciseDefinition(this, "powersnatch-0o3-wobbly.bin", 200, 800),
                                         new ExerciseDefinition(this, "powersnatchfromfloor_null_3o3.bin", 1000, 1700),
                                         new ExerciseDefinition(this, "highSnatchPullFromFloor-2d-deadlift3.bin", 200, 800),
                                         new ExerciseDefinition(this, "rackpull-3o6-7d.bin", 300, 1100),
                                         new ExerciseDefinition(this, "bandgoodmorning-12o12-15d.bin", 200, 1200),
                                         new ExerciseDefinition(this, "benchpress-4o8-3d.bin", 600, 1400),
                                         new ExerciseDefinition(this, "pullup-0o4.bin", 1000, 1800),
                                         new ExerciseDefinition(this, "existing_conventional_deadlift_6o5.bin", 1150, 2350),
                                         new ExerciseDefinition(this, "barbellsquatjump-6o8-dni1d-1.bin", 1000, 1800),
                                         new ExerciseDefinition(this, "RDLrow-4-insteadof8.bin", 800, 1900),
                                         new ExerciseDefinition(this, "highSnatchPullFromFloor-3o4-2d-deadlift.bin", 600, 1200),
                                         new ExerciseDefinition(this, "frontsquat-1offidentify3.bin", 600, 1100),
                                         new ExerciseDefinition(this, "overheadsquat-dni-4d-3o4.bin", 600, 1400),
                                         new ExerciseDefinition(this, "bandtriceppushdown-9o8-20d.bin", 350, 1300),
                                         new ExerciseDefinition(this, "boxsquart-4io5.bin", 1000, 1800),
                                         new ExerciseDefinition(this, "pushjerk-9o8.bin", 600, 1200),
                                         new ExerciseDefinition(this, "existing_band_pull_apart_12o11.bin", 1000, 1800),
                                         new ExerciseDefinition(this, "benchpress-8o8-notonlist.bin", 1000, 1800),
                                         new ExerciseDefinition(this, "swissballsitup-15o15-10d.bin", 300, 1400),
                                         new ExerciseDefinition(this, "barbellsquatjump-6o8-dni1d.bin", 1000, 1600),
                                         new ExerciseDefinition(this, "powersnatch-20d-4.bin", 100, 800),
                                         new ExerciseDefinition(this, "frontsquat-0o3-1.bin", 100, 800),
                                         new ExerciseDefinition(this, "rackpull-5o8.bin", 800, 1600),
                                         new ExerciseDefinition(this, "chinup4.bin", 400, 1100),
                                         new ExerciseDefinition(this, "frontsquat-0o3-2.bin", 1000, 1600),
                                         new ExerciseDefinition(this, "frontsquat-0o3.bin", 200, 850),
                                         new ExerciseDefinition(this, "existing_pullup_pullup_5_3.bin", 300, 820)};

    int exerciseIndex = 0;

    /**
     * Static entry point that opens the pulldown layer with animation on the most recently created
     * instance.
     */
    public static void openSlidingLayer() {
        instance.slidingLayer.openLayer(true);
    }

    /**
     * Requires currentSet to be non-null; shows the logged view, vibrates for 300 ms and restarts
     * the rest timer.
     */
    private void showLoggedView() {
        idleView.setVisibility(View.INVISIBLE);
        loggedView.setVisibility(View.VISIBLE);
        countView.setVisibility(View.INVISIBLE);
        Vibrator vib = (Vibrator)this.getSystemService(VIBRATOR_SERVICE);
        vib.vibrate(300);

        // An unnamed set prompts the user to teach the motion, a named one prompts editing.
        if (currentSet.exerciseName == null) {
            pulldownHeader.setTitle("Tap to learn");
        } else {
            pulldownHeader.setTitle(getString(R.string.edit_screen_instruction));
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // For a set named "Squat" with 8 reps and weight 135 under the default pound preference
        // this gives "Squat\n8x @135lb"; a weight of 0 leaves off the weight part.
        String logMessage = (currentSet.exerciseName == null ? getString(R.string.newmotion) : currentSet.exerciseName) + "\n" + reps + "x";
        if (currentSet.weight > 0) {
            logMessage += " @"+currentSet.weight + (preferences.getBoolean("user_body_weight_default_unit_lb", true) ? "lb" : "kg");
        }
        loggedMessageView.setText(logMessage);
        // Velocity is printed to one decimal, so 2.345 becomes "2.3s".
        velocityLabel.setText(String.format("%.1f",currentSet.velocity) + "s");
        consistencyLabel.setText(currentSet.consistency + "%");
        restTimerContainer.setVisibility(View.VISIBLE);
        // Rebasing to now restarts the rest timer from zero each time a set is logged.
        restTimer.setBase(SystemClock.elapsedRealtime());
        restTimer.start();
    }

    /**
     * Wires the sliding layer's listener, gives the grid pager its adapter with three offscreen
     * pages, and binds the dot indicator to that pager.
     */
    private void initPager() {
        slidingLayer = (SlidingLayer) findViewById(R.id.dragDown);
        slidingLayer.setOnInteractListener(new SlidingLayerListener(this));
        ExercisePagerAdapter adapter = new ExercisePagerAdapter(this, getFragmentManager());
        GridViewPager pager = (GridViewPager) slidingLayer.findViewById(R.id.pager);
        pager.setOffscreenPageCount(3);
        pager.setAdapter(adapter);
        DotsPageIndicator indicator = (DotsPageIndicator) slidingLayer.findViewById(R.id.indicator);
        indicator.setPager(pager);
    }

    private boolean isTutorialFinished() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, so a fresh install is sent to WelcomeActivity from onCreate.
        return sp.getBoolean("tutorial_finished", false);
    }

    @Override
    public void showRepCount(int count, int set) {
        idleView.setVisibility(View.INVISIBLE);
        loggedView.setVisibility(View.INVISIBLE);
        countView.setVisibility(View.VISIBLE);
        restTimerContainer.setVisibility(View.INVISIBLE);
        // Storing the count here means a later save or log uses exactly the number on screen.
        reps = count;
        repCountView.setText(Integer.toString(count));
    }

    @Override
    public void saveTimedWorkout(long length) {
        // Sensors stop first and any pending named set is sent before the timed-log screen opens,
        // so that set is not lost or counted further.
        stopListening();
        this.sendWorkoutLog();
        showDetecting();
        Intent i = new Intent(this, SaveActivity.class);
        // Lengths under 1000 are raised to 1000, so 400 becomes 1000 while 2500 is passed
        // unchanged.
        i.putExtra("length", length < 1000 ? 1000 : length);
        i.putExtra("logTime", Boolean.TRUE);
        ArrayList<String> recentExercises = getRecentExerciseNames();
        i.putExtra("exercises", recentExercises);
        saveLaunched = true;
        this.startActivityForResult(i, REQUEST_CODE_SAVE);
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        // Released again in onExitAmbient or onPause.
        ambientWakeLock.acquire();
    }

    @Override
    public void showExerciseName(String name) {
        idleView.setVisibility(View.INVISIBLE);
        loggedView.setVisibility(View.INVISIBLE);
        countView.setVisibility(View.VISIBLE);
        restTimerContainer.setVisibility(View.INVISIBLE);
        if (name == null) {
            exerciseNameView.setText(R.string.newmotion);
        } else {
            exerciseNameView.setText(name);
        }
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
        // onPause may already have released the lock, so it is released only when still held.
        if (ambientWakeLock.isHeld()) {
            ambientWakeLock.release();
        }
    }

    /**
     * Does nothing unless reps is above 0; falls back to the detector's own set when none is
     * stored, and stops listening after the launch so no samples arrive while SaveActivity is in
     * front.
     */
    public void saveCurrentSet() {
        Intent i = new Intent(this, SaveActivity.class);
        if (reps > 0) {
            if (currentSet == null) {
                currentSet = motionDetector.getCurrentSet();
            }
            if (currentSet != null) {
                i.putExtra("reps", reps);
                // SaveActivity receives the detector's candidate names rather than the recent-name
                // list used by the manual and timed paths.
                i.putExtra("exercises", currentSet.exerciseCandidates);
                if (currentSet.exerciseName != null) {
                    i.putExtra("bestmatchexercise", currentSet.exerciseName);
                }
                i.putExtra("weight", currentSet.weight);
                i.putExtra("length", currentSet.length);

                saveLaunched = true;
                this.startActivityForResult(i, REQUEST_CODE_SAVE);
                stopListening();
            }
        }
    }

    /**
     * The motion map is copied while holding its lock, so sorting runs on a snapshot. Writers
     * elsewhere in this class also synchronize on MyApplication.mMotions.
     */
    public ArrayList<String> getRecentExerciseNames() {
        ArrayList<String> list = new ArrayList<>();
        List<SyncMotion> copy;
        synchronized (MyApplication.mMotions) {
            copy = new ArrayList<>(MyApplication.mMotions.values());
        }
        Collections.sort(copy, new RecentMotionComparator(this));
        ArrayList<String> remainder = new ArrayList<>();
        int count = 0;
        // Only watch motions are listed: the first three in RecentMotionComparator order come
        // first, the rest follow sorted case-insensitively. Recency order Row, Curl, Squat, dip,
        // Bench gives Row, Curl, Squat, Bench, dip.
        for (SyncMotion motion : copy) {
            if (motion.isWatch) {
                // count grows only for watch motions, so non-watch entries never take one of the
                // three top places.
                if (count >= 3) {
                    remainder.add(motion.mName);
                } else {
                    Log.d("DetectActivity", motion.mName + " " + motion.mLastRecordTime);
                    list.add(motion.mName);
                    count++;
                }
            }
        }
        Log.d("DetectActivity", "JUST SHOWING THE TOP 3 most recent");

        Collections.sort(remainder, String.CASE_INSENSITIVE_ORDER);
        Log.d("DetectActivity", "sort the rest in alphabetical order");

        for (String motionName : remainder) {
            list.add(motionName);
        }
        return list;
    }

    @Override
    public void showDetecting() {
        // Returns to the idle view; the rest timer container keeps whatever visibility it had.
        pulldownHeader.setTitle(getString(R.string.detecting_screen_instruction));
        idleView.setVisibility(View.VISIBLE);
        loggedView.setVisibility(View.INVISIBLE);
        countView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDetectionIdle() {}

    @Override
    public void onMotionStarted() {
        // showLoggedView reads currentSet, so the set has to be taken from the detector before the
        // view switches.
        currentSet = motionDetector.getCurrentSet();
        showLoggedView();
    }

    @Override
    public void sendWorkoutLog() {
        // Only a set with an exercise name is sent; an unnamed set stays pending and reps keep
        // their value.
        if (currentSet != null && currentSet.exerciseName != null)
        {
            ArrayList<ExerciseLog> logs = new ArrayList<ExerciseLog>();
            ExerciseLog exeLog = new ExerciseLog();
            exeLog.name = currentSet.exerciseName;
            exeLog.reps = reps;
            exeLog.weight = currentSet.weight;
            exeLog.date = new Date(currentSet.time);
            exeLog.length = (int)currentSet.length;
            Log.d("DetectActivity", "exeLog.length is " + exeLog.length);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            // Body weight defaults to 150 and is converted when the unit preference is pounds: 150
            // lb times 0.453592 gives about 68.04 kg.
            double weightInKg = preferences.getInt("prefWeight", 150);
            exeLog.weightUnitIsLb = preferences.getBoolean("user_body_weight_default_unit_lb", true);
            if (exeLog.weightUnitIsLb)
                weightInKg = 0.453592 * weightInKg;
            Log.d("DetectActivity", "weightInKg is " + weightInKg);
            // The length is converted from milliseconds to minutes first, so 90000 becomes 1.5.
            exeLog.calories = DisplayUtils.calculateCalories(exeLog.length / 1000. / 60, currentSet.exerciseName, weightInKg, reps);
            logs.add(exeLog);

            // A random UUID with hyphens removed makes each report's path unique, so every put
            // creates a new data item instead of replacing the last report.
            PutDataMapRequest dataMap = PutDataMapRequest.create("/reportworkout" + UUID.randomUUID().toString().replaceAll("-", ""));
            ByteArrayOutputStream os = null;
            ObjectOutputStream out = null;
            Asset serializedWorkoutLog = null;
            try {
                os = new ByteArrayOutputStream();
                // The one-entry list is written with Java serialization into an in-memory buffer
                // that becomes the report asset.
                out = new ObjectOutputStream ( os );
                out.writeObject( logs );
                serializedWorkoutLog = Asset.createFromBytes( os.toByteArray() );
            } catch (IOException ex)
            {
                Log.e("DetectActivity", ex.toString());
            }
            dataMap.getDataMap().putAsset("report", serializedWorkoutLog);
            // The report spans from the last resume to the moment of sending.
            dataMap.getDataMap().putLong("starttime", lastResumeTime);
            dataMap.getDataMap().putLong("endtime", DisplayUtils.currentTime());
            PutDataRequest request = dataMap.asPutDataRequest();
            // ShapeMonitor receives the result of the data item put.
            Wearable.DataApi.putDataItem( MyApplication.mGoogleApiClient, request ).setResultCallback(new ShapeMonitor(this));
            // Clearing the set and count after sending keeps onStop or a later save from sending
            // the same set again.
            currentSet = null;
            reps = 0;
        }
    }

    /**
     * Sampling periods are in microseconds: 25000 is about 40 Hz for the accelerometer and 50000
     * is 20 Hz for the gyroscope. Registration repeats on each call, but the reset runs only when
     * listening was false.
     */
    public void startListening() {
        active = true;
        MyApplication.mSensorManager.registerListener(this, accelerometer, 25000);
        MyApplication.mSensorManager.registerListener(this, gyroscope, 50000);
        if (listening == false) {
            listening = true;
            // Both the event processor and the detector are reset, so samples from before the
            // pause do not carry over into the new session.
            sensorProcessor.resetPending = true;
            motionDetector.reset();
        }
    }

    public void stopListening() {
        // Unregisters this listener from every sensor at once.
        MyApplication.mSensorManager.unregisterListener(this);
        listening = false;
    }

    @Override
    public void saveManualLog() {
        // Same order as the timed path: stop sensors, send any pending named set, then open
        // SaveActivity in manual-log mode.
        stopListening();
        this.sendWorkoutLog();
        showDetecting();
        Intent i = new Intent(this, SaveActivity.class);
        i.putExtra("manuallog", true);
        ArrayList<String> recentExercises = getRecentExerciseNames();
        i.putExtra("exercises", recentExercises);
        saveLaunched = true;
        this.startActivityForResult(i, REQUEST_CODE_SAVE);
    }

    @Override
    public void openCustomWorkoutSelect() {
        stopListening();
        // The shared custom workout selection is cleared before the selection screen starts, and
        // this screen finishes.
        MyApplication.customWorkoutData = null;
        startActivity(new Intent(this, CustomWorkoutSelectActivity.class));
        finish();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("DetectActivity", "OnActivityResult request " + requestCode + " result " + resultCode);
        if (requestCode == REQUEST_CODE_SAVE) {
            if (resultCode == RESULT_OK) {
                // A time-based result skips the motion map update and zeroes the rep count further
                // down.
                boolean timebased = data.getBooleanExtra("timebased", false);
                // When slidingLayer.isOpened() is true, a new set is built from the returned values and
                // sent immediately. Nothing is stored in the motion map in that case.
                if (slidingLayer.isOpened()) {
                    currentSet = motionDetector.createSet();
                    currentSet.time = new Date().getTime();
                    // Missing extras fall back to the current reps and weight; the returned length
                    // is multiplied by 1000, so 45 becomes 45000.
                    reps = data.getIntExtra("reps", reps);
                    currentSet.length = data.getIntExtra("length", 0) * 1000;
                    currentSet.exerciseName = data.getStringExtra("exercise");
                    currentSet.weight = data.getIntExtra("weight", currentSet.weight);
                    sendWorkoutLog();
                    slidingLayer.openLayer(true);
                    return;

                } else {

                    // The returned values are held in locals first so they can be compared with
                    // the detected ones before currentSet is overwritten.
                    int newreps = data.getIntExtra("reps", reps);
                    int newlength = data.getIntExtra("length", 0) * 1000;
                    String newExercise = data.getStringExtra("exercise");
                    int newWeight = data.getIntExtra("weight", currentSet.weight);

                    // A correction is reported only when a waveform was captured and the user
                    // changed the name or the count. Renaming a detected "Lunge" with 8 reps to an
                    // already known "Squat" with 10 gives "existing_Squat_Lunge_10_8".
                    if(!timebased && currentSet.waveform != null && (!newExercise.equals(currentSet.exerciseName) || newreps != reps))
                    {
                        String categoryLabel = "new_";
                        if (MyApplication.mMotions.containsKey(newExercise)) {
                            categoryLabel = "existing_";
                        }
                        motionDetector.reportCorrection(categoryLabel + newExercise + "_"
                                + currentSet.exerciseName + "_" + newreps + "_" + reps);
                    }

                    if (!timebased)
                    {
                        // Compared against the detected name, which currentSet still holds at this
                        // point.
                        boolean exerciseChanged = !newExercise.equals(currentSet.exerciseName);
                        HashMap<String, SyncMotion> map = MyApplication.mMotions;
                        SyncMotion motion;
                        if (map.containsKey(newExercise)) {
                            motion = map.get(newExercise);
                            if (currentSet.waveform != null) {
                                // Short stored waveforms are discarded so the new recording replaces them
                                boolean originalWaveFormDeleted = false;
                                // A template is treated as short when its first slot holds 18
                                // values or fewer per channel. All three slots are then cleared and
                                // the write position restarts at 0.
                                if (motion.mBuffer[0] != null && motion.mBuffer[0][0].length <= 18) {
                                    for(int i = 0; i < 3; i++) {
                                        motion.mBuffer[i] = null;
                                    }
                                    motion.wavePtr = 0;
                                    originalWaveFormDeleted = true;
                                }
                                // For the same exercise name an intact stored template is kept;
                                // the new waveform goes in only when the name changed or the short
                                // template was discarded.
                                if (exerciseChanged || originalWaveFormDeleted)
                                {
                                    motion.mBuffer[motion.wavePtr] = currentSet.waveform;
                                    motion.mDetector[motion.wavePtr] = currentSet.detector;
                                    // The three slots are used in a ring: a pointer at 2 moves
                                    // back to 0, so the oldest template is overwritten next.
                                    motion.wavePtr = (motion.wavePtr + 1) % 3;
                                }
                            }
                        } else {
                            // A name not yet in the map gets a new motion whose first slot holds
                            // the captured waveform, if any.
                            motion = new SyncMotion();
                            motion.mName = newExercise;
                            if (currentSet.waveform != null) {
                                motion.mBuffer[motion.wavePtr] = currentSet.waveform;
                                motion.mDetector[motion.wavePtr] = currentSet.detector;
                                motion.wavePtr = (motion.wavePtr + 1) % 3;
                            }

                            // The put happens under the map's lock, matching
                            // getRecentExerciseNames, which copies the map under the same lock.
                            synchronized (MyApplication.mMotions) {
                                map.put(newExercise, motion);
                            }
                        }

                        // Recording the weight, time and count and marking the motion as a watch
                        // motion puts it at the top of getRecentExerciseNames; the application
                        // then updates and saves the motions.
                        motion.mLastWeight = newWeight;
                        motion.mLastRecordTime = new Date().getTime();
                        motion.mLastReps = newreps;
                        motion.isWatch = true;
                        ((MyApplication) getApplication()).updateMotion(motion);
                        ((MyApplication) getApplication()).saveMotions();
                    }

                    if(timebased) {
                        reps = 0;
                    } else {
                        reps = newreps;
                    }

                    // currentSet takes the edited values so the logged view shows them and a later
                    // sendWorkoutLog sends them.
                    currentSet.length = newlength;
                    currentSet.exerciseName = newExercise;
                    currentSet.weight = newWeight;
                    showLoggedView();
                }
            }
        }
        else if (requestCode == REQUEST_CODE_DELETE) {
            if (resultCode == RESULT_OK) {
                currentSet = null;
                showDetecting();
            }
        }
        // The superclass gets every result, including request codes this class does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewInitializer.init(this);
        setContentView(R.layout.activity_detect);
        DetectActivity.instance = this;
        // finish() does not end onCreate, so the rest of the setup still runs for an instance that
        // is being redirected.
        if (MyApplication.trainerMode) {
            this.startActivity(new Intent(this, TrainerMainActivity.class));
            finish();
        } else if (!isTutorialFinished()) {
            this.startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }

        this.notificationManager = NotificationManagerCompat.from(this);
        // Notification 6 is the resume notification posted in onStop; opening the screen removes
        // it along with 7.
        this.notificationManager.cancel(6);
        this.notificationManager.cancel(7);

        View outerContainer = this.findViewById(R.id.outerContainer);
        if (outerContainer != null) {
            outerContainer.setOnTouchListener(new OuterTouchListener(this));
        }

        String action = this.getIntent().getAction();
        // A launch with the "delete" action, used when the resume notification is dismissed,
        // finishes without setting up views or sensors.
        if ("delete".equals(action)) {
            this.finish();

        } else {
            TextView restTimerText = (TextView) this.findViewById(R.id.restTimerText);
            this.repCountView = (TextView) this.findViewById(R.id.repCount);
            this.exerciseNameView = (TextView) this.findViewById(R.id.exerciseName);
            this.repNameView = (TextView) this.findViewById(R.id.repName);
            this.pulldownHeader = (CustomizedCurvedHeader) this.findViewById(R.id.pulldownMessage);
            this.loggedMessageView = (TextView) this.findViewById(R.id.loggedMessage);
            this.restTimer = (Chronometer) this.findViewById(R.id.restTimer);
            this.restTimerContainer = this.findViewById(R.id.restTimerContainer);
            this.idleView = this.findViewById(R.id.idleView);
            this.countView = this.findViewById(R.id.countView);
            this.loggedView = this.findViewById(R.id.loggedView);
            Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/dosis_300.ttf");
            restTimerText.setTypeface(lightFont);
            restTimer.setTypeface(lightFont);
            exerciseNameView.setTypeface(lightFont);
            repNameView.setTypeface(lightFont);
            velocityLabel = (TextView)this.findViewById(R.id.velocityLabel);
            consistencyLabel = (TextView)this.findViewById(R.id.consistencyLabel);

            gestureDetector = new GestureDetectorCompat(this, new GestureListener(this));
            // The screen is turned on and kept on while this activity is shown.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            MyApplication.mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
            accelerometer = MyApplication.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            gyroscope = MyApplication.mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            // A missing sensor only shows a message; setup continues.
            if (accelerometer == null || gyroscope == null) {
                repCountView.setText("Missing sensors");
            }
            motionDetector = new MotionDetector2(this);
            sensorProcessor = new MotionDetector(this);

            // The application is initialized before the pager is built.
            MyApplication app = (MyApplication) getApplication();
            app.initialize();
            startTime = new Date().getTime();

            initPager();
            PowerManager mPowerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // Created last; onEnterAmbient, onExitAmbient and onPause all use this lock.
            ambientWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Detect in Ambient");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.notificationManager = NotificationManagerCompat.from(this);
        this.notificationManager.cancel(6);
        this.notificationManager.cancel(7);

        String action = intent.getAction();
        if (action != null && action.equals("delete")) {
            stopListening();
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sensors are unregistered whenever the screen is paused, and the ambient lock is released
        // if held.
        this.stopListening();
        if (ambientWakeLock.isHeld()) {
            ambientWakeLock.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This time becomes the start time of any workout report sent before the next resume.
        this.lastResumeTime = DisplayUtils.currentTime();

        startListening();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Rotation-vector events update the detector's gravity directly; accelerometer and
        // gyroscope events go through sensorProcessor, whose fields are read only when handleEvent
        // returns true.
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER && event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                SensorManager.getRotationMatrixFromVector(rotationMatrix , event.values);

                // Gravity vector from the last row of the rotation matrix
                final float gx = rotationMatrix[6] * SensorManager.GRAVITY_EARTH;
                final float gy = rotationMatrix[7] * SensorManager.GRAVITY_EARTH;
                final float gz = rotationMatrix[8] * SensorManager.GRAVITY_EARTH;

                motionDetector.setGravity(gx, gy, gz);
            }
        } else if (sensorProcessor.handleEvent(event)) {
            // Samples are forwarded only once startListening has set active.
            if (active) {
                this.motionDetector.addSample(sensorProcessor.accelX, sensorProcessor.accelY, sensorProcessor.accelZ, sensorProcessor.gyroX, sensorProcessor.gyroY, sensorProcessor.gyroZ, sensorProcessor.gravityX, sensorProcessor.gravityY, sensorProcessor.gravityZ, sensorProcessor.timestamp);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the analytics session; onStop ends it.
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onStop() {
        FlurryAgent.onEndSession(this);
        // Any pending named set is sent and the view reset before the screen leaves the
        // foreground.
        sendWorkoutLog();
        this.showDetecting();
        long currentTime = new Date().getTime();

        // The resume notification appears only when the activity is not finishing, no save was
        // launched and more than 5000 ms passed since creation; stopping 3 seconds after opening
        // posts nothing.
        if (!this.isFinishing() && !saveLaunched && currentTime - startTime > 5000) {
            Intent launchActivityDetect = new Intent(getApplicationContext(), DetectActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0 , launchActivityDetect, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent deleteIntent = new Intent(getApplicationContext(), DetectActivity.class);
            // Dismissing the notification launches this activity with "delete", which finishes it;
            // the different action keeps this PendingIntent distinct from the resume one although
            // both use request code 0.
            deleteIntent.setAction("delete");
            PendingIntent deletePendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0 , deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Action actionLaunch = new NotificationCompat.Action.Builder(
                    android.R.drawable.ic_media_play, null, pendingIntent).build();

            NotificationCompat.WearableExtender wearableExtender =
                    new NotificationCompat.WearableExtender().setContentAction(0);

            Notification notificationResume = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Freestyle mode")
                    .setContentText("Tap to resume.")
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.launchbg))
                    .setLocalOnly(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setDeleteIntent(deletePendingIntent)
                    .addAction(actionLaunch)
                    .extend(wearableExtender)
                    .build();
            this.notificationManager.from(this).notify(6, notificationResume);
        }
        // Cleared so the next stop is judged on its own.
        saveLaunched = false;
        super.onStop();
    }
}
