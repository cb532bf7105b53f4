package vimo.co.seven;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-rep max estimate and the MET calorie formula the logs and the watch use. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void oneRepMaxIsWeightTimesOnePlusRepsOver30() {
        assertEquals(133.33, Utils.calculate1RM(100, 10), 0.001);
        assertEquals(100, Utils.calculate1RM(100, 1), 0.001);
    }

    @Test
    public void caloriesComeFromTimeOrElseRepsAndTheMetOfTheName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(184, Utils.calculateCalorieWithTime(30, "Goblet Squat", 70, 12, context));  // MET 5: 183.75
        assertEquals(12, Utils.calculateCalorieWithTime(0, "Push Ups", 70, 10, context));        // MET 8, 7 s a rep
        assertEquals(315, Utils.calculateCalorieWithTime(60, "Yoga", 60, 0, context));           // no keyword: MET 5
        assertEquals(0, Utils.calculateCalorieWithTime(0, "Yoga", 60, 0, context));
    }
}
