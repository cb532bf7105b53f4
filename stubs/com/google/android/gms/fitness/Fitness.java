// Stand-in for Play services' Fitness (Google Fit): there is no Fit account here, so inserted
// sessions are kept in this process, where tests read them (getInsertedSessions).
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Fitness {

    public static final Api SESSIONS_API = new Api();
    public static final Api CONFIG_API = new Api();
    public static final SessionsApi SessionsApi = new SessionsApi();
    public static final ConfigApi ConfigApi = new ConfigApi();

    static final List<SessionInsertRequest> insertedSessions =
            Collections.synchronizedList(new ArrayList<>());

    private Fitness() {
    }

    /** Stand-in control: the sessions inserted so far, oldest first; a test may clear the list. */
    public static List<SessionInsertRequest> getInsertedSessions() {
        return insertedSessions;
    }
}
