// Stand-in for Play services' fitness DataPoint: values over a time interval. Nothing here reads
// a point back, so it keeps none of the values given.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {

    DataPoint() {
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit unit) {
        return this;
    }

    public DataPoint setFloatValues(float... values) {
        return this;
    }
}
