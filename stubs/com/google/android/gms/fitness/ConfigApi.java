// Stand-in for Play services' ConfigApi: disabling Fit revokes the app's Fit consent, which the
// stand-in never asked for, so it only succeeds.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class ConfigApi {

    ConfigApi() {
    }

    public PendingResult<Status> disableFit(GoogleApiClient client) {
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS, null));
    }
}
