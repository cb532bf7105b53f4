// Stand-in for Play services' fitness DataPoint: values over a time interval; keeps the values
// given.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private long startMillis;
    private long endMillis;
    private float[] floatValues = new float[0];

    DataPoint() {
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit unit) {
        startMillis = unit.toMillis(startTime);
        endMillis = unit.toMillis(endTime);
        return this;
    }

    public DataPoint setFloatValues(float... values) {
        floatValues = values.clone();
        return this;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    /** Stand-in reader for the values set with setFloatValues. */
    public float[] getFloatValues() {
        return floatValues.clone();
    }
}
