package vimo.co.seven;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PeakValleyDetectorTest {

    /** Feeds samples at 20 ms apart; returns the found types in order. */
    private static List<Integer> run(PeakValleyDetector d, double[] samples) {
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < samples.length; i++) {
            int f = d.postNewSample(samples[i], i * 20L);
            if (f != PeakValleyDetector.NOPV) found.add(f);
        }
        return found;
    }

    @Test
    public void sineOfThreeCyclesGivesThreePeaksAtTheCrests() {
        double[] s = new double[150];
        for (int i = 0; i < s.length; i++) s[i] = 2 * Math.sin(2 * Math.PI * i / 50.0);
        PeakValleyDetector d = new PeakValleyDetector(false);
        List<Integer> found = run(d, s);

        int peaks = 0;
        for (int f : found) if (f == PeakValleyDetector.PEAK) peaks++;
        assertEquals(3, peaks);
        // alternating: never two of a kind in a row
        for (int i = 1; i < found.size(); i++) assertEquals(3 - found.get(i - 1), (int) found.get(i));
        // the last peak is the crest of the third cycle (index 112.5 → sample 112 or 113), at its time
        assertEquals(2.0, d.peak, 0.01);
        assertEquals(112 * 20L, d.peakTimestamp, 20);
    }

    @Test
    public void noiseBelowTheThresholdFindsNothing() {
        double[] s = new double[100];
        for (int i = 0; i < s.length; i++) s[i] = (i % 2 == 0) ? 0.1 : -0.1;
        assertEquals(0, run(new PeakValleyDetector(false), s).size());
    }

    @Test
    public void smoothingDelaysButKeepsTheCount() {
        double[] s = new double[200];
        for (int i = 0; i < s.length; i++) s[i] = (i / 25) % 2 == 0 ? 3 : -3;   // square wave, 4 cycles
        List<Integer> found = run(new PeakValleyDetector(true), s);
        int peaks = 0;
        for (int f : found) if (f == PeakValleyDetector.PEAK) peaks++;
        assertEquals(4, peaks);
    }
}
