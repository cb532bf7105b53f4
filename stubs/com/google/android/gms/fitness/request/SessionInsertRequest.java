// Stand-in for Play services' SessionInsertRequest: a session and its data sets to insert.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SessionInsertRequest {

    public static final class Builder {

        private final SessionInsertRequest request = new SessionInsertRequest();

        public Builder setSession(Session session) {
            request.session = session;
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            request.dataSets.add(dataSet);
            return this;
        }

        public SessionInsertRequest build() {
            return request;
        }
    }

    private Session session;
    private final List<DataSet> dataSets = new ArrayList<>();

    private SessionInsertRequest() {
    }

    public Session getSession() {
        return session;
    }

    public List<DataSet> getDataSets() {
        return Collections.unmodifiableList(dataSets);
    }
}
