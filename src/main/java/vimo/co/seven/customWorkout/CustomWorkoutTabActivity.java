/*
 * Runs a custom workout as a row of pages and counts reps from motion. onCreate expands the stored
 * exercise list into one CompletedExercise per set, with a RestItem after each set that has rest
 * time and a following set. Accelerometer and gyroscope events pass through MotionDetector, and
 * while tracking is on its accepted samples feed MotionDetector2, whose results return through
 * showRepCount to the current exercise page. Lifecycle callbacks forward pause and resume to the
 * current page, register sensors and manage a wake lock; finishWorkout hands the items to the
 * summary screen.
 */
package vimo.co.seven.customWorkout;

import android.app.Fragment;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.milanor.CustomExercise;
import com.milanor.items.CompletedExercise;
import com.milanor.items.RestItem;
import com.milanor.items.WorkoutItem;

import java.util.ArrayList;
import java.util.List;

import vimo.co.seven.MyApplication;
import vimo.co.seven.R;
import vimo.co.seven.ObjectStore;
import vimo.co.seven.MotionDetector;
import vimo.co.seven.MotionDetector2;
import vimo.co.seven.DetectListener;
import vimo.co.seven.ExerciseSet;
import vimo.co.seven.SaveListener;

public class CustomWorkoutTabActivity extends WearableActivity implements SensorEventListener, DetectListener, WorkoutTabListener, SaveListener {

    /**
     * Page order of the pager; the same list object is handed to the summary, so the state of each
     * set at finish is what the summary shows.
     */
    ArrayList<WorkoutItem> items = new ArrayList<>();
    ViewPager pager;
    ImageView pauseIcon;
    public boolean active = false;
    private Sensor accelerometer, gyroscope;
    private MotionDetector2 orientationTracker;
    private MotionDetector motionDetector;
    private PowerManager.WakeLock wakeLock;

    /**
     * False until the first onResume and reset by onPause, so the resets in onResume run on every
     * resume after a pause.
     */
    private Boolean sensorRegistered = false;
    private Boolean tracking = false;
    /**
     * 3x3 matrix filled from rotation vector events in onSensorChanged.
     */
    private float rotationMatrix[] = new float[9];
    /** The reps the motion detection counted in the current set. */
    int reps;

    /**
     * Only exercise pages are told the next tab index; rest pages ignore it.
     */
    @Override
    public void onTabChanged(int next_tab_index, int swipe_direction) {
        Fragment currentFragment = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        if (currentFragment instanceof CustomExerciseFragment) {
            CustomExerciseFragment exerciseFragment = (CustomExerciseFragment) currentFragment;

            exerciseFragment.onNextTab(next_tab_index);
        }
    }

    @Override
    public void onEnterAmbient(Bundle savedInstanceState) {
        super.onEnterAmbient(savedInstanceState);

// activate wake lock
        wakeLock.acquire();
    }


    @Override
    public void onEvent(String event) {
    }

    @Override
    public void showRepCount(int count, int set) {
        reps = count;
        refreshExerciseFragment();
    }

    @Override
    public void showExerciseName(String name) {
    }

    @Override
    public void onMotionStarted() {
    }

    @Override
    public void onDetectionIdle() {
    }

    @Override
    public void sendWorkoutLog() {
    }


    @Override
    public void setPauseIconVisible(boolean visible) {
        if (visible) {
            pauseIcon.setImageResource(R.drawable.pause);
            pauseIcon.setVisibility(View.VISIBLE);

            // Grows the icon from 1x to 1.5x around its center in 300 ms, then shrinks it back
            // once (repeat 1, reverse), 600 ms in all; PauseAnimationListener gets the end event.
            ScaleAnimation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setRepeatCount(1);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setAnimationListener(new PauseAnimationListener(this));
            pauseIcon.startAnimation(animation);
        } else {
            pauseIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();

        // isHeld is checked because releasing a counted wake lock that is not held throws a
        // RuntimeException.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void nextPage() {
        // No upper bound check is needed, since ViewPager clamps the index to its last page.
        int current = pager.getCurrentItem();
        pager.setCurrentItem(current + 1);
    }

    /**
     * tracking gates the samples in onSensorChanged; resetting the tracker starts the count again
     * for the new set.
     */
    public void startDetection() {
        if (!tracking) {
// change state
            tracking = true;
        }
        if (orientationTracker != null) {
            orientationTracker.reset();
        }
    }

    @Override
    public void onSetFinished() {

    }

    @Override
    public void onRestFinished() {
    }

    @Override
    public void refreshExerciseFragment() {
        Fragment currentFragment = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // The page's exercise name must match one of the set's candidate names exactly, case
        // included, or the result is not shown.
        if (currentFragment instanceof CustomExerciseFragment) {
            // getCurrentSet must not return null here.
            ExerciseSet rep = orientationTracker.getCurrentSet();
            String currentName = ((CustomExerciseFragment) currentFragment).getExercise().getName();
            for (String name : rep.exerciseCandidates) {
                if (currentName.equals(name)) {
                    ((CustomExerciseFragment) currentFragment).showResult(rep);
                    break;
                }
            }

        }
    }

    @Override
    public void onTimerTick() {

    }

    @Override
    public void finishWorkout() {
        // Stops feeding samples before leaving; the items are stored by reference for
        // CustomWorkoutSummaryActivity.
        clearTracking();
        ObjectStore.getInstance().put("summary", items);
        startActivity(new Intent(this, CustomWorkoutSummaryActivity.class));
        // Finishing means back from the summary does not return to the workout.
        finish();
    }


    public void clearTracking() {
// change state
        tracking = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_workout_tab);

// keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        pauseIcon = (ImageView) findViewById(R.id.pauseview);
        List<CustomExercise> list = (List<CustomExercise>) ObjectStore.getInstance().get("input custom workout");
        if (list == null) {
            finish();
        } else {
            // The first pass counts sets per name so each set can be labeled k of n. For example,
            // A with 2 sets, then B with 1, then A with 1 gives A=3, B=1 and a total of 4; the
            // second pass then labels the sets (1 of 4, A 1 of 3), (2 of 4, A 2 of 3), (3 of 4, B
            // 1 of 1), (4 of 4, A 3 of 3).
            ArrayMap<String, Integer> requiredNumberMap = new ArrayMap<>();
            ArrayMap<String, Integer> currentNumberMap = new ArrayMap<>();
            int totalNumberSets = 0;
            for (int i = 0; i < list.size(); i++) {
                Log.d("CWTabActivity", "detail item index " + i + " name: " + list.get(i).getName() + " set" + list.get(i).getSet());
                for (int j = 0; j < list.get(i).getSet(); j++) {
                    String name = list.get(i).getName();
                    if (requiredNumberMap.containsKey(name)) {
                        requiredNumberMap.put(name, requiredNumberMap.get(name) + 1);
                    } else {
                        requiredNumberMap.put(name, 1);
                    }
                    totalNumberSets++;
                }
            }

            int currentTotalSet = 1;
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < list.get(i).getSet(); j++) {
                    CustomExercise currentEx = list.get(i);
                    // The following exercise, or the same one while sets of it remain; null only
                    // after the last set of the last exercise, so no rest page ends the workout.
                    // For example, A with 2 sets: the rest after set 1 previews A, the rest after
                    // set 2 previews the next exercise.
                    CustomExercise nextEx = (i + 1 < list.size()) ? list.get(i + 1) : null;
                    if ((j + 1) < list.get(i).getSet()) {
                        nextEx = currentEx;
                    }

                    String name = currentEx.getName();
                    if (currentNumberMap.containsKey(name)) {
                        currentNumberMap.put(name, currentNumberMap.get(name) + 1);
                    } else {
                        currentNumberMap.put(name, 1);
                    }
                    items.add(new CompletedExercise(currentTotalSet, totalNumberSets, currentNumberMap.get(name), requiredNumberMap.get(name), name, currentEx.isRepBased(), currentEx.getRep(), currentEx.getTimeInSec(), currentEx.getWeightUnitless(), currentEx.isLb()));

                    // A rest page is added only when the rest time is above 0.
                    if (currentEx != null && currentEx.getRestTimeSecond() > 0 && nextEx != null) {
                        items.add(new RestItem(nextEx.getName(), currentEx.getRestTimeSecond(), nextEx.isRepBased(), nextEx.getRep(), nextEx.getTimeInSec(), nextEx.getWeightUnitless(), nextEx.isLb()));
                    }
                    currentTotalSet++;
                }
            }

            CustomWorkoutPagerAdapter pagerAdapter = new CustomWorkoutPagerAdapter(getFragmentManager(), items);

            pager = (ViewPager) findViewById(R.id.container);
            pager.setAdapter(pagerAdapter);
            pager.addOnPageChangeListener(new CustomWorkoutPageChangeListener(this, pagerAdapter));

// move to page 1
            if (list.size() > 0) {
                pager.setCurrentItem(1);
            }

            MyApplication.mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

            List<Sensor> sensorList = MyApplication.mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            // Null when the device has no sensor of this type.
            accelerometer = (sensorList.size() == 0) ? null : sensorList.get(0);

// initialize gyro scope
            sensorList = MyApplication.mSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
            gyroscope = (sensorList.size() == 0) ? null : sensorList.get(0);

            orientationTracker = new MotionDetector2(this);

            motionDetector = new MotionDetector(this);

// initialize wake lock
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // A partial wake lock keeps the CPU running so detection continues with the screen
            // off. It is acquired in onEnterAmbient and released in onExitAmbient and onPause.
            wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "Detect in Ambient");

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Fragment currentFragment = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        if (currentFragment instanceof CustomRestFragment) {
            CustomRestFragment customRestFragment = (CustomRestFragment) currentFragment;
            customRestFragment.onActivityPause();
        } else if (currentFragment instanceof CustomExerciseFragment) {
            CustomExerciseFragment customExerciseFragment = (CustomExerciseFragment) currentFragment;
            customExerciseFragment.onActivityPause();
        }

        // Unregisters both sensors at once, since both use this listener.
        MyApplication.mSensorManager.unregisterListener(this);
        sensorRegistered = false;

// release wakelock
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment currentFragment = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        if (currentFragment instanceof CustomRestFragment) {
            CustomRestFragment customRestFragment = (CustomRestFragment) currentFragment;
            customRestFragment.onActivityResume();
        } else if (currentFragment instanceof CustomExerciseFragment) {
            CustomExerciseFragment customExerciseFragment = (CustomExerciseFragment) currentFragment;
            customExerciseFragment.onActivityResume();
        }

        // Sampling periods are in microseconds: 25000 is 40 Hz for the accelerometer and 50000 is
        // 20 Hz for the gyroscope.
        MyApplication.mSensorManager.registerListener(this, accelerometer, 25000);
        MyApplication.mSensorManager.registerListener(this, gyroscope, 50000);

        // These resets run only on the first resume after onCreate or after onPause.
        if (!sensorRegistered) {
// set flag to indicate sensor has been registered
            motionDetector.resetPending = true;
            sensorRegistered = true;
            orientationTracker.reset();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER || event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // Only when handleEvent returns true are its latest accel, gyro and gravity values and
            // timestamp passed on, and only while tracking is on; other samples are dropped.
            if (motionDetector.handleEvent(event)) {
                if (tracking) {
                    orientationTracker.addSample(motionDetector.accelX,
                            motionDetector.accelY,
                            motionDetector.accelZ,
                            motionDetector.gyroX,
                            motionDetector.gyroY,
                            motionDetector.gyroZ,
                            motionDetector.gravityX,
                            motionDetector.gravityY,
                            motionDetector.gravityZ,
                            motionDetector.timestamp);
                }
            }
        } else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // The bottom row of the rotation matrix is the world's up axis in device coordinates,
            // so scaling it by standard gravity gives the gravity vector in the device frame.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            float x = rotationMatrix[6] * SensorManager.GRAVITY_EARTH;
            float y = rotationMatrix[7] * SensorManager.GRAVITY_EARTH;
            float z = rotationMatrix[8] * SensorManager.GRAVITY_EARTH;
            orientationTracker.setGravity(x, y, z);
        }
    }

}
