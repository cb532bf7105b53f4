// Stand-in for Play services' SessionInsertRequest: a session and its data sets to insert; the
// stand-in Fitness keeps the requests inserted, and nothing reads their parts back.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

public final class SessionInsertRequest {

    public static final class Builder {

        public Builder setSession(Session session) {
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            return this;
        }

        public SessionInsertRequest build() {
            return new SessionInsertRequest();
        }
    }

    private SessionInsertRequest() {
    }
}
