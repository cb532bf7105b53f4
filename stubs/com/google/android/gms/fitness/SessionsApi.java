// Stand-in for Play services' SessionsApi: an inserted session is recorded in Fitness's list.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SessionInsertRequest;

public final class SessionsApi {

    SessionsApi() {
    }

    public PendingResult<Status> insertSession(GoogleApiClient client,
            SessionInsertRequest request) {
        Fitness.insertedSessions.add(request);
        // Every insert succeeds here, while Play services can return a failed status.
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS, null));
    }
}
