// Stand-in for Play services' WearableListenerService: a service the manifest declares (intent
// action com.google.android.gms.wearable.BIND_LISTENER) to hear data layer events; DataLayer runs
// each one through its lifecycle on the main looper to hand one over.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
