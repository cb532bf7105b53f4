/*
 * Serializable motion record that keeps NUM_SAVED_MOTION (3) float buffers, each paired with a
 * detector slot, plus the last weight, reps and record time.
 */
package vimo.co.seven;

import java.io.Serializable;

public class NewMotion implements Serializable {
    public static final long serialVersionUID = 200L;
    public static final int NUM_SAVED_MOTION = 3;

    public String mName;
    public int[] mDetector;
    public int wavePtr = 0;
    public float mBuffer[][][] = new float[NUM_SAVED_MOTION][][];
    public int mLastWeight;
    public int mLastReps;
    public long mLastRecordTime;

    public NewMotion() {
        mBuffer = new float[NUM_SAVED_MOTION][][];
        mDetector = new int[NUM_SAVED_MOTION];
        // Every detector slot starts at -1 rather than Java's default 0; each buffer starts null.
        for (int i = 0; i < NUM_SAVED_MOTION; i++) mDetector[i] = -1;
    }
}
