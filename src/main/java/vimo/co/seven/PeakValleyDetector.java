/*
 * Finds alternating valleys and peaks in a stream of samples using hysteresis. Each postNewSample
 * call may smooth the sample, then updates a time-limited history whose range sets the required
 * swing, and tracks the running min and max. It reports a valley once the signal rises far enough
 * above the min, or a peak once it falls far enough below the max. The value, index and timestamp
 * of the found extreme are left in the public fields, and noMoreSamples can close the stream.
 */
package vimo.co.seven;

import java.util.ArrayList;
import java.util.Collections;

public class PeakValleyDetector {

    /**
     * learning holds the kind found last, so valleys and peaks must alternate.
     */
    public static final int NOPV = 0;
    public static final int VALLEY = 1;
    public static final int PEAK = 2;

    private boolean lpf;
    private boolean first;
    private double lastsample;
    private long lastTimestamp;
    private int lastindex;

    public double threshold;

    private double min;
    private double max;
    private long minTimestamp;
    private long maxTimestamp;
    private int minpos;
    private int maxpos;

    private double dynThres;

    private int learning;

    public double peak;
    public double valley;
    public int peakPos;
    public int valleyPos;
    public long peakTimestamp;
    public long valleyTimestamp;



    private class History implements Comparable<History> {
        public double value;
        public long timestamp;

        @Override
        public int compareTo(History another) {
            int comparison;
            if (this.value > another.value) comparison = 1;
            else if (this.value < another.value) comparison = -1;
            else comparison = 0;
            return comparison;
        }
    }

    private ArrayList<History> history = new ArrayList<History>();

    public PeakValleyDetector() {
        init(true);
    }

    public PeakValleyDetector(boolean lpf) {
        init(lpf);
    }

    private void init(boolean lpf) {
        threshold = 0.5;
        // Sentinels that the first sample replaces.
        min = 10000;
        max = -10000;
        minpos =0;
        maxpos =0;
        learning = NOPV;
        peak = -1;
        valley = -1;
        this.lpf = lpf;
        lastindex = 0;
        first = true;
    }

    public int postNewSample(double sample) {
        return postNewSample(sample, 0);
    }

    public int postNewSample(double sample, long timestamp) {
        int found = NOPV;

        if (lpf && !first) {
            // Each output moves 10% of the way toward the new input.
            sample = lastsample*0.9+0.1*sample;
        }

        first = false;

        History item = new History();
        item.value = sample;
        item.timestamp = timestamp;
        history.add(item);
        // At most one entry is dropped per call, the oldest, once it is over 5000 time units
        // older; with millisecond timestamps this gives a 5 s window.
        if ((timestamp- history.get(0).timestamp)>5000) history.remove(0);
        double maxhistory = Collections.max(history).value;
        double minhistory = Collections.min(history).value;
        // With threshold 0.5, a quiet signal still needs a swing above 0.25.
        dynThres = (maxhistory-minhistory)*0.5;
        if (dynThres < 0.5*threshold) dynThres = 0.5*threshold;

        lastsample = sample;
        lastTimestamp = timestamp;
        lastindex++;

        if (sample < min) { min = sample; minpos = lastindex; minTimestamp = timestamp; }
        if (sample > max) { max = sample; maxpos = lastindex; maxTimestamp = timestamp; }

        // With lpf off and threshold 0.5, samples 0, 1, 0 give NOPV, then VALLEY at 0, then PEAK
        // at 1. Resetting max to the current sample keeps the peak test below from also firing on
        // the same call.
        if ((learning != VALLEY) && ((sample - min) > dynThres)) {
            //post new sample is valley
            found = VALLEY;
            valley = min;
            valleyPos = minpos;
            valleyTimestamp = minTimestamp;

            //after moving left
            learning = VALLEY;
            max = sample;
            maxpos = lastindex;
            maxTimestamp = timestamp;

        }

        if ((learning != PEAK) && ((max - sample) > dynThres)) {
            //post new sample is peak
            found = PEAK;
            peak = max;
            peakPos = maxpos;
            peakTimestamp = maxTimestamp;

            //after moving right
            learning = PEAK;
            min = sample;
            minpos = lastindex;
            minTimestamp = timestamp;
        }

        return found;
    }

    public int noMoreSamples() {
        // treat the last sample as a final peak or valley
        int found = NOPV;

        // Treats the last sample as the next extreme: after a valley, a high enough last sample
        // becomes a peak, and after a peak, a low enough one becomes a valley.
        if ((learning == VALLEY) && ((lastsample-min) > dynThres)) {
            found = PEAK;
            peak = lastsample;
            peakPos = lastindex;
            peakTimestamp = lastTimestamp;
        }

        if ((learning == PEAK) && ((max - lastsample) > dynThres)) {
            found = VALLEY;
            valley = lastsample;
            valleyPos = lastindex;
            valleyTimestamp = lastTimestamp;
        }

        return found;
    }
}
