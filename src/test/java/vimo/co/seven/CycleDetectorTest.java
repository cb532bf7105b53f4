package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** On an exercise page, the phone's sensor cycles are counted as reps and shown. */
@RunWith(RobolectricTestRunner.class)
public class CycleDetectorTest {

    @Before
    public void resetPages() {   // statics an earlier test's pages left: the page shown, a pause
        WorkoutActivity.currentFragment = null;
        WorkoutActivity.mPaused = false;
    }

    @Test
    public void accelerometerCyclesCountOnTheWorkoutPage() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);

        Workout workout = PreviewActivityTest.workout("Squats");
        Exercise squats = workout.exercises.get(0);
        squats.algorithm = "ACC2S";   // raw accelerometer z
        squats.threshold = 2;
        squats.gap = 300;
        squats.targetReps = 10;
        WorkoutActivity activity = WorkoutActivityTest.start(workout);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);

        for (int i = 0; i < 150; i++) {   // six 500 ms cycles of +-3 m/s2, 20 ms apart
            float z = (float) (3 * Math.sin(2 * Math.PI * i / 25));
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {0, 0, z}).setTimestamp(i * 20_000_000L).build());
        }
        // the first crest only sets the reference: five reps
        assertEquals("Squats: 5 reps", WorkoutActivityTest.pageText());
        assertEquals(5, activity.mWorkout.exercises.get(0).averagereps);
    }
}
