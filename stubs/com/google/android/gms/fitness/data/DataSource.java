// Stand-in for Play services' fitness DataSource: who records which DataType. Nothing here reads
// a source's values back, so the builder takes them and keeps none.
package com.google.android.gms.fitness.data;

public final class DataSource {

    public static final int TYPE_RAW = 0;

    public static final class Builder {

        public Builder setAppPackageName(String appPackageName) {
            return this;
        }

        public Builder setDataType(DataType dataType) {
            return this;
        }

        public Builder setName(String name) {
            return this;
        }

        public Builder setType(int type) {
            return this;
        }

        public DataSource build() {
            return new DataSource();
        }
    }

    private DataSource() {
    }
}
