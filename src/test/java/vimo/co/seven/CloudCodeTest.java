/*
 * Calls the getCusWorkout cloud function against rows the test saves itself and checks which
 * exercises come back and which template set each carries. Every saved type and exercise name
 * carries a per-instance prefix, so only this test's rows can match, and the rows are deleted
 * after each test.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The local server's getCusWorkout: template by level, type and length; exercises that fill the length. */
@RunWith(RobolectricTestRunner.class)
public class CloudCodeTest {

    /**
     * nanoTime makes the type unique to each instance; it also prefixes the exercise names, and
     * workout strips that prefix again.
     */
    private final String type = "T" + System.nanoTime();
    private final List<ParseObject> rows = new ArrayList<>();

    private void exercise(String name, int level, String workoutType) throws ParseException {
        rows.add(PhoneTestData.save("Exercise", "name", type + name, "level", level, "workoutTypes", Arrays.asList(workoutType), "Calories", "0.5"));
    }

    private List<String> workout(int level, int minutes, String set) throws ParseException {
        Map<String, Object> params = new HashMap<>();
        params.put("wk_level", level);
        params.put("wk_type", type);
        params.put("wk_duration", minutes);
        List<List<ParseObject>> result = ParseCloud.callFunction("getCusWorkout", params);
        List<String> names = new ArrayList<>();
        // Each result entry pairs an exercise with the chosen template, and every template must
        // carry the expected set.
        for (List<ParseObject> pair : result) {
            names.add(pair.get(0).getString("name").substring(type.length()));
            assertEquals(set, pair.get(1).getString("wkoSet"));
        }
        return names;
    }

    @After
    public void removeRows() throws ParseException {
        // Deleting the saved rows keeps later runs and other tests from seeing them.
        ParseObject.deleteAll(rows);
    }

    @Test
    public void templateByLevelTypeLengthAndExercisesThatFillIt() throws ParseException {
        // The two templates share level and type and differ only in length, so the requested
        // minutes choose between them.
        rows.add(PhoneTestData.save("workoutTemplate", "wkoLevel", 2, "wkoType", type, "wkoLength", 10, "wkoSet", "3x45 sec", "wkoRest", "15"));
        rows.add(PhoneTestData.save("workoutTemplate", "wkoLevel", 2, "wkoType", type, "wkoLength", 30, "wkoSet", "4x12", "wkoRest", "24"));
        exercise("a", 1, type);
        exercise("b", 2, type);
        exercise("c", 2, type);
        exercise("d", 3, type);   // above level 2
        exercise("e", 1, type);
        // "f" has a low enough level but another type, so it never appears.
        exercise("f", 1, "Other");

        // 3 sets of 45 s + 15 s rest = 180 s an exercise: 3 in 10 min, the level's own first
        assertEquals(Arrays.asList("b", "c", "a"), workout(2, 10, "3x45 sec"));
        // 4 x (12 reps of 3 s + 24 s) = 240 s: 7 fit in 30 min, 4 exist up to level 2
        assertEquals(Arrays.asList("b", "c", "a", "e"), workout(2, 30, "4x12"));
        try {
            workout(1, 10, null);
            fail("no level 1 template");
        } catch (ParseException e) {
            // A level with no template makes the call fail with OBJECT_NOT_FOUND instead of
            // returning an empty list.
            assertEquals(ParseException.OBJECT_NOT_FOUND, e.getCode());
        }
    }
}
