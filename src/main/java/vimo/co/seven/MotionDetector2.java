package vimo.co.seven;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Counts the reps of a set from the motion samples of MotionDetector and tells its listener.
 * Seven channels (acceleration x, y, z, rotation x, y, z, and the acceleration along gravity) each
 * have a PeakValleyDetector: a channel's first extremum is its reference, and each later one of
 * the same kind at least MIN_REP_MS after the last counted one ends a rep. The count is that of
 * the channel that moves the most. A set begins at MIN_REPS reps and ends when no rep follows for
 * REST_MS or two rep times; it gets its mean rep (the waveform), rep time, consistency, and the
 * name of the saved watch motion whose templates the waveform matches best.
 */
public class MotionDetector2 {

    private static final String TAG = "MotionDetector2";
    /** Samples of a waveform: one rep, resampled. */
    static final int WAVE_LENGTH = 40;
    /** Channels of a waveform, waveform[channel][sample]: the six of the sensors, not the vertical one. */
    static final int CHANNELS = 6;
    /** Smallest swing that counts, per channel: m/s² for acceleration, rad/s for rotation. */
    private static final double[] THRESHOLD = {2, 2, 2, 1, 1, 1, 2};
    /** Makes rotation comparable with acceleration, to pick the counted channel and to match. */
    private static final double[] SCALE = {1, 1, 1, 2, 2, 2, 1};
    private static final double SMOOTHING = 0.3;
    /** Weight of a new value in a channel's level: about half a second. */
    private static final double LEVEL_WEIGHT = 0.05;
    /** How much more another channel must move to be counted instead. */
    private static final double SWITCH = 1.2;
    private static final long MIN_REP_MS = 500;
    private static final long REST_MS = 2500;
    /** How much of the past is kept while no set is under way. */
    private static final long KEEP_MS = 8000;
    private static final int MIN_REPS = 2;
    /** Least similarity of a waveform to a template for the set to take the template's name. */
    private static final double MIN_MATCH = 0.7;

    /** Finds the cycles of one channel. */
    private static class Counter {
        final PeakValleyDetector detector = new PeakValleyDetector(false);
        int reference = PeakValleyDetector.NOPV;
        /** The time of the reference extremum, then the end of each counted rep. */
        final ArrayList<Long> marks = new ArrayList<>();
        double value;
        /** Mean size of the recent values: which channel moves the most. */
        double level;
        boolean started;
        int lastFound = PeakValleyDetector.NOPV;
        /** The lowest and highest values since the last extremum found, and their times. */
        double lowest;
        double highest;
        long lowestAt;
        long highestAt;

        Counter(double threshold) {
            detector.threshold = threshold;
        }

        /** Returns whether the sample revealed an extremum of either kind. */
        boolean post(double sample, long time) {
            value = started ? value + SMOOTHING * (sample - value) : sample;
            level += LEVEL_WEIGHT * (Math.abs(value) - level);
            started = true;
            int found = detector.postNewSample(value, time);
            if (found == PeakValleyDetector.NOPV) {
                if (value < lowest) {
                    lowest = value;
                    lowestAt = time;
                }
                if (value > highest) {
                    highest = value;
                    highestAt = time;
                }
                return false;
            }
            lastFound = found;
            lowest = highest = value;
            lowestAt = highestAt = time;
            long at = found == PeakValleyDetector.PEAK ? detector.peakTimestamp : detector.valleyTimestamp;
            if (reference == PeakValleyDetector.NOPV) {
                reference = found;
                marks.add(at);
            } else if (found == reference && at - marks.get(marks.size() - 1) >= MIN_REP_MS) {
                marks.add(at);
            }
            return true;
        }

        int reps() {
            return Math.max(0, marks.size() - 1);
        }

        /**
         * At the end of a set: counts the last rep, whose end the rest after it may not rise far
         * enough from to confirm, if it is a full half cycle away from the extremum before it.
         */
        boolean flush() {
            if (reference == PeakValleyDetector.NOPV || lastFound == reference) {
                return false;
            }
            boolean valley = reference == PeakValleyDetector.VALLEY;
            double turn = valley ? detector.peak : detector.valley;
            long at = valley ? lowestAt : highestAt;
            if (Math.abs(turn - (valley ? lowest : highest)) < (detector.peak - detector.valley) / 2
                    || at - marks.get(marks.size() - 1) < MIN_REP_MS) {
                return false;
            }
            marks.add(at);
            return true;
        }
    }

    private final DetectListener listener;
    private Counter[] counters;
    private final ArrayList<Long> times = new ArrayList<>();
    private final ArrayList<float[]> samples = new ArrayList<>();
    private float[] gravity;
    private ExerciseSet set;
    private ExerciseSet lastSet;
    private int channel;
    private int shownReps;
    private int setNumber;
    private long lastRepTime;
    private long lastExtremumTime;

    public MotionDetector2(DetectListener listener) {
        this.listener = listener;
        restart();
    }

    /** Gravity from the rotation vector; from now on it stands for the estimate addSample gets. */
    public void setGravity(float x, float y, float z) {
        gravity = new float[]{x, y, z};
    }

    public void addSample(float ax, float ay, float az, float gx, float gy, float gz,
                          float gravityX, float gravityY, float gravityZ, long timestamp) {
        if (gravity != null) {
            gravityX = gravity[0];
            gravityY = gravity[1];
            gravityZ = gravity[2];
        }
        double norm = Math.sqrt(gravityX * gravityX + gravityY * gravityY + gravityZ * gravityZ);
        double vertical = norm > 0 ? (ax * gravityX + ay * gravityY + az * gravityZ) / norm : 0;
        float[] sample = {ax, ay, az, gx, gy, gz};
        times.add(timestamp);
        samples.add(sample);
        for (int c = 0; c < counters.length; c++) {
            if (counters[c].post(c < CHANNELS ? sample[c] : vertical, timestamp)) {
                lastExtremumTime = timestamp;
            }
        }
        for (int c = 0; c < counters.length; c++) {
            // Noise, as in a rest, changes nothing.
            if (counters[c].level > THRESHOLD[c] / 4
                    && counters[c].level * SCALE[c] > SWITCH * counters[channel].level * SCALE[channel]) {
                channel = c;
            }
        }
        int reps = counters[channel].reps();
        if (reps >= MIN_REPS && reps > shownReps) {
            if (set == null) {
                listener.sendWorkoutLog();
                set = new ExerciseSet();
                setNumber++;
            }
            shownReps = reps;
            lastRepTime = timestamp;
            describe(set, timestamp);
            listener.showExerciseName(set.exerciseName);
            listener.showRepCount(reps, setNumber);
        } else if (set != null && timestamp - lastRepTime > Math.max(REST_MS, (long) (2000 * set.velocity))) {
            if (counters[channel].flush()) {
                shownReps++;
                describe(set, timestamp);
                listener.showRepCount(shownReps, setNumber);
            }
            lastSet = set;
            set = null;
            restart();
            listener.onMotionStarted();
        } else if (set == null && lastExtremumTime > 0 && timestamp - lastExtremumTime > REST_MS) {
            restart();
            listener.onDetectionIdle();
        } else if (set == null && timestamp - times.get(0) > 2 * KEEP_MS) {
            int keep = Collections.binarySearch(times, timestamp - KEEP_MS);
            times.subList(0, keep < 0 ? -keep - 1 : keep).clear();
            samples.subList(0, samples.size() - times.size()).clear();
        }
    }

    /** Forgets the set under way; the last finished set stays. */
    public void reset() {
        set = null;
        restart();
    }

    private void restart() {
        counters = new Counter[THRESHOLD.length];
        for (int c = 0; c < counters.length; c++) {
            counters[c] = new Counter(THRESHOLD[c]);
        }
        times.clear();
        samples.clear();
        channel = 0;
        shownReps = 0;
        lastExtremumTime = 0;
    }

    /** The set under way, else the last finished one (null before the first). */
    public ExerciseSet getCurrentSet() {
        return set != null ? set : lastSet;
    }

    /** A set the user logs by hand: now, with every watch motion as a choice. */
    public ExerciseSet createSet() {
        ExerciseSet s = new ExerciseSet();
        s.time = System.currentTimeMillis();
        name(s);
        return s;
    }

    /** The user changed the exercise or the reps the watch found (label new/existing_new_old_reps_reps). */
    public void reportCorrection(String label) {
        Log.i(TAG, "correction " + label + " of a set counted on channel "
                + (lastSet != null ? lastSet.detector : -1));
    }

    /** Fills in the set from the reps the counted channel found so far. */
    private void describe(ExerciseSet s, long now) {
        ArrayList<Long> marks = counters[channel].marks;
        // The first rep begins at the reference, which may lie in the rest before the set: only
        // the reps between counted ends are measured.
        int spans = marks.size() - 2;
        if (spans < 1) {
            return;
        }
        float[][] wave = new float[CHANNELS][WAVE_LENGTH];
        double total = 0;
        double squares = 0;
        for (int r = 1; r <= spans; r++) {
            long a = marks.get(r);
            long b = marks.get(r + 1);
            total += b - a;
            squares += (double) (b - a) * (b - a);
            addRep(wave, a, b, 1f / spans);
        }
        double mean = total / spans;
        double sd = Math.sqrt(Math.max(0, squares / spans - mean * mean));
        s.velocity = (float) (mean / 1000);
        s.consistency = (int) Math.max(0, Math.min(100, Math.round(100 * (1 - sd / mean))));
        s.length = Math.round(mean * (spans + 1));
        s.time = System.currentTimeMillis() - (now - marks.get(marks.size() - 1)) - s.length;
        s.waveform = wave;
        s.detector = channel;
        name(s);
    }

    /** Adds the samples from a to b, resampled to WAVE_LENGTH, times weight. */
    private void addRep(float[][] wave, long a, long b, float weight) {
        int i = Collections.binarySearch(times, a);
        i = i < 0 ? -i - 1 : i;
        for (int j = 0; j < WAVE_LENGTH; j++) {
            double t = a + (double) (b - a) * j / WAVE_LENGTH;
            while (i < times.size() - 1 && times.get(i) < t) {
                i++;
            }
            int lo = Math.max(0, i - 1);
            long t0 = times.get(lo);
            long t1 = times.get(i);
            double f = t1 > t0 ? Math.max(0, Math.min(1, (t - t0) / (t1 - t0))) : 0;
            for (int c = 0; c < CHANNELS; c++) {
                float v0 = samples.get(lo)[c];
                wave[c][j] += weight * (float) (v0 + f * (samples.get(i)[c] - v0));
            }
        }
    }

    /** Names the set after the best-matching watch motion and orders the candidates by match. */
    private void name(ExerciseSet s) {
        final HashMap<String, Double> scores = new HashMap<>();
        ArrayList<SyncMotion> motions;
        synchronized (MyApplication.mMotions) {
            motions = new ArrayList<>(MyApplication.mMotions.values());
        }
        double[][] wave = s.waveform != null ? normalized(s.waveform) : null;
        SyncMotion best = null;
        double bestScore = MIN_MATCH;
        for (SyncMotion motion : motions) {
            if (!motion.isWatch || motion.mName == null) {
                continue;
            }
            double score = -1;
            for (float[][] template : motion.mBuffer) {
                if (wave != null && template != null && template.length == CHANNELS
                        && template[0].length == WAVE_LENGTH) {
                    score = Math.max(score, similarity(wave, template));
                }
            }
            scores.put(motion.mName, score);
            if (score >= bestScore) {
                best = motion;
                bestScore = score;
            }
        }
        s.exerciseName = best != null ? best.mName : null;
        if (best != null) {
            s.weight = best.mLastWeight;
        }
        s.exerciseCandidates = new ArrayList<>(scores.keySet());
        Collections.sort(s.exerciseCandidates, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = Double.compare(scores.get(b), scores.get(a));
                return c != 0 ? c : a.compareToIgnoreCase(b);
            }
        });
    }

    /**
     * The best correlation of two mean reps, x already normalized, over the cyclic shifts of one:
     * 1 for the same shape.
     */
    static double similarity(double[][] x, float[][] b) {
        double[][] y = normalized(b);
        double best = -1;
        for (int shift = 0; shift < WAVE_LENGTH; shift++) {
            double sum = 0;
            for (int j = 0; j < WAVE_LENGTH; j++) {
                for (int c = 0; c < CHANNELS; c++) {
                    sum += x[c][j] * y[c][(j + shift) % WAVE_LENGTH];
                }
            }
            best = Math.max(best, sum);
        }
        return best;
    }

    /** Each channel scaled and less its mean, the whole of unit length. */
    private static double[][] normalized(float[][] w) {
        double[][] n = new double[CHANNELS][WAVE_LENGTH];
        double norm = 0;
        for (int c = 0; c < CHANNELS; c++) {
            double mean = 0;
            for (int j = 0; j < WAVE_LENGTH; j++) {
                mean += w[c][j] * SCALE[c] / WAVE_LENGTH;
            }
            for (int j = 0; j < WAVE_LENGTH; j++) {
                n[c][j] = w[c][j] * SCALE[c] - mean;
                norm += n[c][j] * n[c][j];
            }
        }
        norm = Math.sqrt(norm);
        for (int c = 0; norm > 0 && c < CHANNELS; c++) {
            for (int j = 0; j < WAVE_LENGTH; j++) {
                n[c][j] /= norm;
            }
        }
        return n;
    }
}
