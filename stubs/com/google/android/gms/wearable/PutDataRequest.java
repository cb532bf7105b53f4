// Stand-in for Play services' PutDataRequest: a data item to put, its path and its bytes.
package com.google.android.gms.wearable;

public final class PutDataRequest {

    final String path;
    final byte[] data;

    PutDataRequest(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }
}
