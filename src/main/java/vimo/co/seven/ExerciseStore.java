package vimo.co.seven;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The exercises the save screen offers, the best match first; new names go on top.
 */
public class ExerciseStore extends ArrayAdapter<String> {

    public ExerciseStore(Context context, List<String> exercises, String bestMatch) {
        super(context, android.R.layout.simple_list_item_1,
                exercises != null ? new ArrayList<>(exercises) : new ArrayList<String>());
        if (bestMatch != null) {
            addExercise(bestMatch);
        }
    }

    /** Puts the name first, once. */
    public void addExercise(String name) {
        remove(name);
        insert(name, 0);
    }
}
