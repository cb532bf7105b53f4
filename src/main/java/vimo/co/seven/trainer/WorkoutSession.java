package vimo.co.seven.trainer;

import java.util.List;

/**
 * The exercises of one round and the number of rounds. Its pages follow the phone's video
 * workout, where each page is a rest followed by an exercise: page 2k is the rest before the k-th
 * exercise counted across rounds, page 2k + 1 that exercise (the phone reads an even page number
 * as rest and half of it as its own page).
 */
public class WorkoutSession {

    private final int roundCount;
    private final List<ExerciseItem> exercises;

    public WorkoutSession(int roundCount, List<ExerciseItem> exercises) {
        this.roundCount = roundCount;
        this.exercises = exercises;
    }

    public int getRoundCount() {
        return roundCount;
    }

    public List<ExerciseItem> getExercises() {
        return exercises;
    }

    public int getPageCount() {
        return exercises.size() * roundCount * 2;
    }

    public boolean isRestPage(int page) {
        return page % 2 == 0;
    }

    /** The exercise of a page counted across rounds: the phone's page and the slot of its reps. */
    public int getExercisePosition(int page) {
        return page / 2;
    }

    /** The exercise's place within its round, from 0. */
    public int getExerciseIndex(int page) {
        return getExercisePosition(page) % exercises.size();
    }

    /** The round of a page, from 1. */
    public int getRoundNumber(int page) {
        return getExercisePosition(page) / exercises.size() + 1;
    }

    public ExerciseItem getExercise(int page) {
        return exercises.get(getExerciseIndex(page));
    }
}
