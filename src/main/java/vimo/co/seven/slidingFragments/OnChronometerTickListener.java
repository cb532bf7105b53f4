package vimo.co.seven.slidingFragments;

/**
 * Told each time a Chronometer updates its text.
 */
public interface OnChronometerTickListener {
    void onChronometerTick(Chronometer chronometer);
}
