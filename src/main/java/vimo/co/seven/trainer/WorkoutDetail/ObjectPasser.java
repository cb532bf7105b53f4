/*
 * A process-wide single map for handing objects between components by string key; put stores or
 * replaces a value, and get takes it out.
 */
package vimo.co.seven.trainer.WorkoutDetail;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

public class ObjectPasser {
    private ArrayMap<String, Object> container;
    private static ObjectPasser ourInstance = new ObjectPasser();

    public static ObjectPasser getInstance() {
        return ourInstance;
    }

    private ObjectPasser() {
        container = new ArrayMap<>();
    }

    public void put(String key, Object object) {
        container.put(key, object);
    }

    @Nullable
    public Object get(String key) {
        Object object = null;


        // A get removes the entry, so a second get on the same key returns null.
        if (container.containsKey(key)) {
            object = container.get(key);
            container.remove(key);
        }
        return object;
    }
}
