// Stand-in for Crashlytics, a crash-reporting service that is not rebuilt: keeps the keys that are
// set and the exceptions that are logged in memory, and writes them to the Android log.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());
    private static final List<Throwable> loggedExceptions = Collections.synchronizedList(new ArrayList<>());

    public static void start(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static void setBool(String key, boolean value) {
        values.put(key, value);
        Log.i(TAG, key + " = " + value);
    }

    public static void setString(String key, String value) {
        values.put(key, value);
        Log.i(TAG, key + " = " + value);
    }

    public static void logException(Throwable throwable) {
        loggedExceptions.add(throwable);
        Log.e(TAG, "logged exception", throwable);
    }

    /**
     * The value last set under key, or null.
     */
    public static Object getValue(String key) {
        return values.get(key);
    }

    public static List<Throwable> getLoggedExceptions() {
        return new ArrayList<>(loggedExceptions);
    }
}
