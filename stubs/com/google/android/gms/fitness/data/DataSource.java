// Stand-in for Play services' fitness DataSource: who records which DataType; keeps the values
// given.
package com.google.android.gms.fitness.data;

public final class DataSource {

    public static final int TYPE_RAW = 0;

    public static final class Builder {

        private final DataSource dataSource = new DataSource();

        public Builder setAppPackageName(String appPackageName) {
            dataSource.appPackageName = appPackageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            dataSource.dataType = dataType;
            return this;
        }

        public Builder setName(String name) {
            dataSource.name = name;
            return this;
        }

        public Builder setType(int type) {
            dataSource.type = type;
            return this;
        }

        public DataSource build() {
            return dataSource;
        }
    }

    private String appPackageName;
    private DataType dataType;
    private String name;
    private int type;

    private DataSource() {
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
