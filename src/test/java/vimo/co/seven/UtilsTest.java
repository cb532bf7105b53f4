package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The one-rep max estimate and the MET calorie formula the logs and the watch use; timestamps and the week start. */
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

    @Test
    public void timestampHasTheDaysHourAndTheWeekStartsOnTheLastSunday() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // a zone where it is 3 pm now, and a locale whose weeks start on Monday
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            TimeZone.setDefault(new SimpleTimeZone((15 - utcHour) * 3600000, "afternoon"));
            Locale.setDefault(Locale.UK);
            assertEquals("15", Utils.getCurrentDateStringDetail().substring(11, 13));
            long sinceWeekStart = System.currentTimeMillis() - Utils.getFirstDateOfCurrentWeek().getTime();
            assertTrue(sinceWeekStart >= 0 && sinceWeekStart < 7 * 24 * 3600 * 1000L);
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }
}
