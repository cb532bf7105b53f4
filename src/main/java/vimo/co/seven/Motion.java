/*
 * Serializable motion record: name, 2D float buffer, detector, wave pointer, and last reps, weight
 * and record time.
 */
package vimo.co.seven;

import java.io.Serializable;

public class Motion implements Serializable {
    public static final long serialVersionUID = 100L;
    public String mName;
    public int mDetector;
    public int wavePtr = 0;
    public float mBuffer[][];
    public int mLastReps;
    public int mLastWeight;
    public long mLastRecordTime;
}
