package com.milanor.items;

import com.milanor.CustomWorkoutAbstract.CustomWorkoutRest;

/**
 * The rest page between two sets; it previews the next exercise.
 */
public class RestItem extends CustomWorkoutRest implements WorkoutItem {

    public RestItem(String nextExerciseName, int targetRestTimeSec, boolean isNextRepBased, int nextRep, int nextSeconds, int nextWeightUnitless, boolean nextWeightUnitIsLb) {
        super(nextExerciseName, targetRestTimeSec, isNextRepBased, nextRep, nextSeconds, nextWeightUnitless, nextWeightUnitIsLb);
    }
}
