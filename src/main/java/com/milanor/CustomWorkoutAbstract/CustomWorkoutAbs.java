/*
 * Empty abstract base extended by CustomWorkoutExercise and CustomWorkoutRest.
 */
package com.milanor.CustomWorkoutAbstract;

public abstract class CustomWorkoutAbs {
}
