package vimo.co.seven;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Joins the accelerometer and gyroscope streams into one sample per accelerometer event: the
 * acceleration with gravity taken out (gravity being a slow low-pass of the accelerometer), the
 * latest rotation rate, the gravity estimate, and the time in ms.
 */
public class MotionDetector {

    /** Weight of a new sample in the gravity estimate: a time constant of about 1 s at 40 Hz. */
    private static final float GRAVITY_ALPHA = 0.025f;

    public float accelX, accelY, accelZ;
    public float gyroX, gyroY, gyroZ;
    public float gravityX, gravityY, gravityZ;
    public long timestamp;
    /** Starts the gravity estimate again from the next accelerometer sample. */
    public boolean resetPending = true;

    public MotionDetector(Context context) {
    }

    /** Returns true when a new sample is ready in the fields. */
    public boolean handleEvent(SensorEvent event) {
        float[] v = event.values;
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            gyroX = v[0];
            gyroY = v[1];
            gyroZ = v[2];
            return false;
        }
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return false;
        }
        if (resetPending) {
            gravityX = v[0];
            gravityY = v[1];
            gravityZ = v[2];
            resetPending = false;
        } else {
            gravityX += GRAVITY_ALPHA * (v[0] - gravityX);
            gravityY += GRAVITY_ALPHA * (v[1] - gravityY);
            gravityZ += GRAVITY_ALPHA * (v[2] - gravityZ);
        }
        accelX = v[0] - gravityX;
        accelY = v[1] - gravityY;
        accelZ = v[2] - gravityZ;
        timestamp = event.timestamp / 1000000;
        return true;
    }
}
