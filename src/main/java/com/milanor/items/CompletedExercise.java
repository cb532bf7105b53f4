package com.milanor.items;

/**
 * The exercise page of one set. Its JSON is what the phone reads back as a CustomWorkoutExercise.
 */
public class CompletedExercise extends com.milanor.model.CompletedExercise implements WorkoutItem {

    public CompletedExercise(int currentPage, int totalPage, int currentSet, int totalSet, String name,
                             boolean isRepBased, int targetRep, int targetTimeSec, int weightUnitless, boolean isLb) {
        super(currentPage, totalPage, currentSet, totalSet, name, isRepBased, targetRep, targetTimeSec, weightUnitless, isLb);
    }

    public boolean isFinished() {
        return isSaved();
    }

    public int getRepCount() {
        return getRep();
    }

    public int getDurationSeconds() {
        return getCurrentTimeSec();
    }
}
