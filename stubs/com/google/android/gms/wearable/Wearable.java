// Stand-in for Play services' Wearable: the data layer APIs, served inside this process (see
// DataLayer), and the stand-in's one control, setPeerConnected, for tests.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {

    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();

    private Wearable() {
    }

    /**
     * Stand-in control: whether the other side (node "peer") is connected; true at start. While it
     * is off, getConnectedNodes is empty, sendMessage fails, and data changes are held until it
     * comes back. The listener services hear onPeerConnected / onPeerDisconnected.
     */
    public static void setPeerConnected(boolean connected) {
        DataLayer.setPeerConnected(connected);
    }
}
