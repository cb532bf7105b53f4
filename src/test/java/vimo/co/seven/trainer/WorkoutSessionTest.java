package vimo.co.seven.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/**
 * The watch's pages follow the phone's: page 2k is the rest before the k-th exercise counted
 * across rounds and 2k + 1 that exercise (the phone goes to page p / 2, resting when p is even).
 */
public class WorkoutSessionTest {

    @Test
    public void pagesMapToRestAndExerciseAcrossRounds() {
        ExerciseItem squats = new ExerciseItem("Squats", 30, 10, false, null, "ACC0S", 2);
        ExerciseItem plank = new ExerciseItem("Plank", 20, 5, true, null, "", 0);
        WorkoutSession session = new WorkoutSession(3, Arrays.asList(squats, plank));

        assertEquals(12, session.getPageCount());
        assertTrue(session.isRestPage(0));
        assertEquals(squats, session.getExercise(0));
        assertFalse(session.isRestPage(3));
        assertEquals(plank, session.getExercise(3));
        assertEquals(1, session.getRoundNumber(3));
        // page 5: squats again, in round 2; its reps go to slot 2 of 6
        assertEquals(squats, session.getExercise(5));
        assertEquals(2, session.getRoundNumber(5));
        assertEquals(2, session.getExercisePosition(5));
        assertEquals(0, session.getExerciseIndex(5));
        // the last page is the last exercise of round 3
        assertEquals(plank, session.getExercise(11));
        assertEquals(3, session.getRoundNumber(11));
        assertEquals(5, session.getExercisePosition(11));
    }
}
