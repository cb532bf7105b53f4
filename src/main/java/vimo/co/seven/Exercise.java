package vimo.co.seven;

import java.io.Serializable;

/**
 * One exercise of a phone Workout (an Exercise row of Parse plus what the workout needs to run it):
 * it travels inside the serialized Workout, so it is Serializable too.
 */
public class Exercise implements Serializable {
    public static final long serialVersionUID = 101L;

    public String objectID;
    public String name;
    /** Calories of one repetition, or of one set when above 5. */
    public float caloriesFactor;
    /** The rep-counting signal of CycleDetector, e.g. "GYR2A". */
    public String algorithm;
    public int gap;
    public float threshold;
    public boolean lpf;
    public boolean split;
    public byte[] image;
    /** Repetitions of a rep-based set; 0 for a timed set. */
    public int targetReps;
    /** Repetitions counted per set on the phone. */
    public int averagereps;
}
