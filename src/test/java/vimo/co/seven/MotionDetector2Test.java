/*
 * Checks MotionDetector2 against made-up watch input from SensorFeed. Each event first goes
 * through a MotionDetector built with a null argument. Only when its handleEvent returns true are
 * the readings it then holds copied into addSample. A Screen listener keeps the last rep count and
 * the number of motion starts. The tests check that still input counts nothing. They also check
 * that templates learned from earlier sets, stored in MyApplication.mMotions, name a later set or
 * leave it unnamed.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MotionDetector2Test {

    /** What the detector told the screen. */
    private static class Screen implements DetectListener {
        /**
         * The rep count from the latest showRepCount call; the set argument is dropped.
         */
        int reps;
        /**
         * Counts onMotionStarted calls, not the set number the detector passes.
         */
        int sets;

        public void showRepCount(int count, int set) {
            reps = count;
        }

        public void showExerciseName(String name) {
        }

        public void onMotionStarted() {
            sets++;
        }

        public void onDetectionIdle() {
        }

        public void sendWorkoutLog() {
        }
    }

    private final Screen screen = new Screen();
    private final MotionDetector2 detector = new MotionDetector2(screen);
    private final MotionDetector sensors = new MotionDetector(null);
    private final SensorFeed feed = new SensorFeed(event -> {
        // A false return adds no sample, so the detector sees only the events handleEvent accepts.
        if (sensors.handleEvent(event)) {
            detector.addSample(sensors.accelX, sensors.accelY, sensors.accelZ, sensors.gyroX, sensors.gyroY,
                    sensors.gyroZ, sensors.gravityX, sensors.gravityY, sensors.gravityZ, sensors.timestamp);
        }
    });

    @Test
    public void aStillWatchCountsNothing() {
        // At 25 ms steps, 30000 ms is 1200 accelerometer events and 600 gyroscope events, all near
        // rest with gravity on z.
        feed.still(30000);
        assertEquals(0, screen.reps);
        assertEquals(0, screen.sets);
        assertNull(detector.getCurrentSet());
    }

    @Test
    public void theBestMatchingSavedMotionNamesTheSet() {
        learn("Squat", SensorFeed.SQUAT);
        learn("Curl", SensorFeed.CURL);
        // The templates were learned at a 1500 ms period, so these squats at 1200 ms test a match
        // at another tempo.
        feed.reps(SensorFeed.SQUAT, 5, 1200);
        feed.still(4000);
        assertEquals("Squat", detector.getCurrentSet().exerciseName);
        assertEquals(Arrays.asList("Squat", "Curl"), detector.getCurrentSet().exerciseCandidates);
        // a motion unlike any saved one gets no name
        feed.reps(SensorFeed.PRESS, 5, 1500);
        feed.still(4000);
        assertNull(detector.getCurrentSet().exerciseName);
    }

    /**
     * Learns a template from six reps and a still pause, storing the finished set's waveform as
     * slot 0 of a watch motion under the name.
     */
    private void learn(String name, double[][] movement) {
        feed.reps(movement, 6, 1500);
        feed.still(4000);
        SyncMotion motion = new SyncMotion();
        motion.mName = name;
        motion.isWatch = true;
        motion.mBuffer[0] = detector.getCurrentSet().waveform;
        MyApplication.mMotions.put(name, motion);
    }
}
