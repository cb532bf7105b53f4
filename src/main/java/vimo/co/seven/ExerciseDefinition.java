package vimo.co.seven;

import android.content.Context;

/**
 * A recorded exercise file and the part of it, from start to end ms, that holds the reps. It is
 * made in a field initializer, before the activity is attached, so it only keeps its values.
 */
public class ExerciseDefinition {
    final Context context;
    final String file;
    final int start;
    final int end;

    public ExerciseDefinition(Context context, String file, int start, int end) {
        this.context = context;
        this.file = file;
        this.start = start;
        this.end = end;
    }
}
