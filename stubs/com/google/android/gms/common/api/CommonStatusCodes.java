// Stand-in for Play services' CommonStatusCodes: the status code of a successful call.
package com.google.android.gms.common.api;

public final class CommonStatusCodes {

    public static final int SUCCESS = 0;

    private CommonStatusCodes() {
    }
}
