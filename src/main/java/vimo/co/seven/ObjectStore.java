package vimo.co.seven;

import java.util.HashMap;

/**
 * Hands objects from one watch screen to the next within the process, by key.
 */
public class ObjectStore {

    private static final ObjectStore instance = new ObjectStore();

    private final HashMap<String, Object> objects = new HashMap<>();

    public static ObjectStore getInstance() {
        return instance;
    }

    public void put(String key, Object value) {
        objects.put(key, value);
    }

    public Object get(String key) {
        return objects.get(key);
    }
}
