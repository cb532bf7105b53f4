// Stand-in for Play services' fitness DataType: the kind of value a data source records.
package com.google.android.gms.fitness.data;

public final class DataType {

    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("calories.expended");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
