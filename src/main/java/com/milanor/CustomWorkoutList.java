/*
 * A named ArrayList of custom workouts that adds no members.
 */
package com.milanor;

import java.util.ArrayList;

public class CustomWorkoutList extends ArrayList<CustomWorkout>{}
