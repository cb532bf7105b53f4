package vimo.co.seven;

import android.content.Context;

/**
 * A recorded exercise file and the part of it, from start to end ms, that holds the reps. It is
 * made in a field initializer, before the activity is attached; nothing reads its values, so it
 * keeps none.
 */
public class ExerciseDefinition {

    public ExerciseDefinition(Context context, String file, int start, int end) {
    }
}
