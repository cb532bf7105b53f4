/*
 * Serializable pairing of a round count with a list of WatchExercise items, both set in the
 * constructor and returned by the getters as the same references.
 */
package vimo.co.seven.trainer.WorkoutDetail.video;

import java.io.Serializable;
import java.util.List;

public class WatchWorkout implements Serializable{

    private int rounds;
    private List<WatchExercise> exercises;

    public WatchWorkout(int rounds, List<WatchExercise> exercises){
        this.rounds = rounds;
        this.exercises = exercises;
    }

    public List<WatchExercise> getExercises() {
        return exercises;
    }

    public int getRounds() {
        return rounds;
    }
}
