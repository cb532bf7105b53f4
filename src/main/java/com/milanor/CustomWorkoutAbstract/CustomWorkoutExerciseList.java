/*
 * A named ArrayList of exercise steps that adds no members.
 */
package com.milanor.CustomWorkoutAbstract;

import java.util.ArrayList;

public class CustomWorkoutExerciseList extends ArrayList<CustomWorkoutExercise>{}
