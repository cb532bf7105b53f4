/*
 * Describes a rest step: its target length plus a preview of the following exercise's name, rep or
 * seconds target, and weight.
 */
package com.milanor.CustomWorkoutAbstract;

public class CustomWorkoutRest extends CustomWorkoutAbs{
    int targetRestTimeSec = 0;
    /**
     * Starts at 0 and has no setter here, so only code in this package that writes the field
     * directly can advance it.
     */
    int currentRestTimeSec = 0;
    String nextExerciseName = "";
    boolean isNextRepBased = true;
    /**
     * The -1 initializers are always overwritten, since the only constructor assigns nextRep and
     * nextSeconds.
     */
    int nextRep = -1;
    int nextSeconds = -1;
    int nextWeightUnitless = 0;
    boolean nextWeightUnitIsLb = true;

    /**
     * Argument order differs from field order: the next exercise's name comes before the rest
     * target.
     */
    public CustomWorkoutRest(String nextExerciseName, int targetRestTimeSec, boolean isNextRepBased, int nextRep, int nextSeconds, int nextWeightUnitless, boolean nextWeightUnitIsLb) {
        this.targetRestTimeSec = targetRestTimeSec;
        this.nextExerciseName = nextExerciseName;
        this.isNextRepBased = isNextRepBased;
        this.nextRep = nextRep;
        this.nextSeconds = nextSeconds;
        this.nextWeightUnitless = nextWeightUnitless;
        this.nextWeightUnitIsLb = nextWeightUnitIsLb;
    }

    public int getCurrentRestTimeSec() {
        return currentRestTimeSec;
    }

    public int getTargetRestTimeSec() {
        return targetRestTimeSec;
    }

    public String getNextExerciseName() {
        return nextExerciseName;
    }

    public boolean isNextRepBased() {
        return isNextRepBased;
    }

    public int getNextRep() {
        return nextRep;
    }

    public int getNextSeconds() {
        return nextSeconds;
    }

    public int getNextWeightUnitless() {
        return nextWeightUnitless;
    }

    public boolean isNextWeightUnitIsLb() {
        return nextWeightUnitIsLb;
    }
}
