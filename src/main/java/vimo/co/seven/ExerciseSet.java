package vimo.co.seven;

import java.util.ArrayList;

/**
 * One set of an exercise, as MotionDetector2 saw it or as the user logged it.
 */
public class ExerciseSet {
    /** The saved motion the set matches best, or null for a motion the watch has not learnt. */
    public String exerciseName;
    /** The user's watch motions, best match first: the choices of the save screen. */
    public ArrayList<String> exerciseCandidates = new ArrayList<>();
    public int weight;
    /** Duration in ms. */
    public long length;
    /** Wall-clock start in ms. */
    public long time;
    /** Seconds per rep. */
    public float velocity;
    /** 0 to 100: how even the durations of the reps were. */
    public int consistency;
    /**
     * The set's mean rep, waveform[channel][sample]: the six channels (acceleration x, y, z,
     * rotation x, y, z) of MotionDetector2.WAVE_LENGTH samples each; null for a set logged by hand
     * or by time.
     */
    public float[][] waveform;
    /** The channel whose cycles were counted, or -1. */
    public int detector = -1;
}
