package vimo.co.seven;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Random;
import java.util.function.Consumer;

/**
 * Made-up sensor input: a still watch, or reps of a movement, as accelerometer events at 40 Hz
 * (gravity on z) and gyroscope events at 20 Hz, with a little noise.
 */
final class SensorFeed {

    /** Amplitudes of acceleration x, y, z (m/s²) and rotation x, y, z (rad/s); cycles per rep. */
    static final double[][] SQUAT = {{0, 4, 0, 0.8, 0, 0}, {1, 1, 1, 2, 1, 1}};
    static final double[][] CURL = {{1.5, 0, 0, 0, 0, 2.5}, {2, 1, 1, 1, 1, 1}};
    static final double[][] PRESS = {{0, 0, 4, 0, 0.8, 0}, {1, 1, 1, 1, 1, 1}};

    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    private final Random noise = new Random(1);
    private final Consumer<SensorEvent> out;
    private long time = 1000;

    SensorFeed(Consumer<SensorEvent> out) {
        this.out = out;
    }

    void still(long ms) {
        move(null, ms, 1);
    }

    void reps(double[][] movement, int count, long period) {
        move(movement, count * period, period);
    }

    private void move(double[][] movement, long ms, long period) {
        for (long t = 0; t < ms; t += 25) {
            float[] v = new float[6];
            for (int c = 0; c < 6; c++) {
                double wave = movement == null ? 0 : movement[0][c] * Math.sin(movement[1][c] * 2 * Math.PI * t / period);
                v[c] = (float) (wave + 0.05 * noise.nextGaussian());
            }
            long ns = (time + t) * 1000000L;
            if (t % 50 == 0) {
                out.accept(event(gyroscope, ns, v[3], v[4], v[5]));
            }
            out.accept(event(accelerometer, ns, v[0], v[1], v[2] + 9.81f));
        }
        time += ms;
    }

    private static SensorEvent event(Sensor sensor, long ns, float... values) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(ns).build();
    }
}
