/*
 * Serializable record of one motion: NUM_SAVED_MOTION buffer slots, each with a detector slot
 * initialised to -1, plus name, parseId, last reps, weight and an isWatch flag.
 */
package vimo.co.seven;

import java.io.Serializable;

public class SyncMotion implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored objects readable while the fields stay compatible.
     */
    public static final long serialVersionUID = 300L;

    public float[][][] mBuffer = new float[NUM_SAVED_MOTION][][];

    public int wavePtr = 0;
    public long mLastRecordTime;

    public String mName;
    public String parseId;
    public int mLastReps;

    public static final int NUM_SAVED_MOTION = 3;

    public int mLastWeight;
    public boolean isWatch;

    public int[] mDetector = new int[NUM_SAVED_MOTION];

    public SyncMotion() {
        mBuffer = new float[NUM_SAVED_MOTION][][];
        for(int i=0; i<mDetector.length; i++) {
            mDetector[i] = -1;
        }
    }
}
