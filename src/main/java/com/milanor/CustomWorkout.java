/*
 * Pairs a workout name with its exercises, starting from an empty ArrayList.
 */
package com.milanor;

import java.util.ArrayList;
import java.util.List;

public class CustomWorkout {
    private String name;
    private List<CustomExercise> exerciseList;

    public CustomWorkout(String name) {
        this.name = name;
        exerciseList = new ArrayList<>();
    }
    public String getName() {
        return name;
    }

    /**
     * Returns the held list itself, so changes a caller makes alter this workout.
     */
    public List<CustomExercise> getExerciseList() {
        return exerciseList;
    }

    public void setExerciseList(ArrayList<CustomExercise> in) {
        exerciseList = in;
    }
}
