package com.milanor.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.milanor.CustomWorkoutAbstract.CustomWorkoutExercise;
import com.milanor.CustomWorkoutAbstract.CustomWorkoutExerciseList;

import org.junit.Test;

import java.util.ArrayList;

public class CompletedExerciseTest {

    /** The watch's JSON of a timed set in kg is what the phone's DataLayerListenerService reads. */
    @Test
    public void watchJsonIsReadByThePhone() {
        CompletedExercise plank = new CompletedExercise(2, 3, 1, 1, "Plank", false, 0, 45, 20, false);
        plank.setSeconds(42);
        ArrayList<CompletedExercise> sent = new ArrayList<>();
        sent.add(plank);

        CustomWorkoutExerciseList got = new Gson().fromJson(new Gson().toJson(sent), CustomWorkoutExerciseList.class);
        CustomWorkoutExercise read = got.get(0);
        assertEquals("Plank", read.getName());
        assertEquals(42, read.getCurrentTimeSec());
        assertEquals(0, read.getRep());
        assertEquals(20, read.getWeightUnitless());
        assertFalse(read.isLb());
    }
}
