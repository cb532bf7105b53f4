package com.milanor.items;

/**
 * A page of a custom workout on the watch: a set to do (CompletedExercise) or a rest (RestItem).
 */
public interface WorkoutItem {
}
