// Stand-in for Play services' fitness DataSet: the data points of one DataSource. Nothing here
// reads a set back, so it keeps neither its source nor its points.
package com.google.android.gms.fitness.data;

public final class DataSet {

    private DataSet() {
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet();
    }

    public DataPoint createDataPoint() {
        return new DataPoint();
    }

    public void add(DataPoint dataPoint) {
    }
}
