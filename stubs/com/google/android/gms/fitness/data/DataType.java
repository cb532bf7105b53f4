// Stand-in for Play services' fitness DataType: the kind of value a data source records.
package com.google.android.gms.fitness.data;

public final class DataType {

    public static final DataType TYPE_CALORIES_EXPENDED = new DataType();

    private DataType() {
    }
}
