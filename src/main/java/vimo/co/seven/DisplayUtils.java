package vimo.co.seven;

import android.content.Context;
import android.content.res.Resources;

/**
 * Small helpers of the watch screens: sizes, the clock and the calories of a set.
 */
public class DisplayUtils {

    /** The application, set by MyApplication, whose MET table calculateCalories reads. */
    static Context appContext;

    /** Density-independent pixels to pixels on this screen. */
    public static float toPixels(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** Wall-clock time in milliseconds. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** Calories of a set of timeInMin minutes (or, without a time, of reps repetitions). */
    public static float calculateCalories(double timeInMin, String exerciseName, double weightInKg, int reps) {
        return Utils.calculateCalorieWithTime(timeInMin, exerciseName, weightInKg, reps, appContext);
    }
}
