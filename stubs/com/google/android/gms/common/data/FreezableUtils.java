// Stand-in for Play services' FreezableUtils: copies a buffer's entries into a list that stays
// usable after the buffer is released (the stand-in's entries never change, so a copy freezes
// them).
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {

    private FreezableUtils() {
    }

    public static <T> ArrayList<T> freezeIterable(Iterable<T> iterable) {
        ArrayList<T> frozen = new ArrayList<>();
        for (T item : iterable) {
            frozen.add(item);
        }
        return frozen;
    }
}
