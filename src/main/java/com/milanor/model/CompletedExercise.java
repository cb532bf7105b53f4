package com.milanor.model;

import com.milanor.CustomWorkoutAbstract.CustomWorkoutExercise;

/**
 * One set of a custom workout as the watch logs it. It is the exercise step the phone parses
 * (CustomWorkoutExercise), so the set travels to the phone with the same fields: reps and seconds
 * are its rep and currentTimeSec, the weight its weightUnitless and isLb, completed its isSaved.
 */
public class CompletedExercise extends CustomWorkoutExercise {

    public CompletedExercise(int currentPage, int totalPage, int currentSet, int totalSet, String name,
                             boolean isRepBased, int targetRep, int targetTimeSec, int weightUnitless, boolean isLb) {
        super(currentPage, totalPage, currentSet, totalSet, name, isRepBased, targetRep, targetTimeSec, weightUnitless, isLb);
    }

    public int getReps() {
        return getRep();
    }

    public void setReps(int reps) {
        setRep(reps);
    }

    public int getSeconds() {
        return getCurrentTimeSec();
    }

    public void setSeconds(int seconds) {
        setCurrentTimeSec(seconds);
    }

    public int getWeight() {
        return getWeightUnitless();
    }

    public void setWeight(int weight) {
        setWeightUnitless(weight);
    }

    public boolean isInPounds() {
        return isLb();
    }

    public void setCompleted(boolean completed) {
        setIsSaved(completed);
    }
}
