// Stand-in for the Play services data layer, which on a device syncs data items and messages
// between the phone and the watch. Here both programs live in one process, so this one store
// serves both sides: a data item that changes, and every message, reach each
// WearableListenerService the app's manifest declares (phone and watch services handle disjoint
// paths) and the message listeners added, always through the main looper. The other side is the
// node PEER; while the peer is switched off (Wearable.setPeerConnected) messages fail and data
// changes wait for it.
package com.google.android.gms.wearable;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

final class DataLayer {

    static final Node PEER = new Node("peer");
    static final Status SUCCESS = new Status(CommonStatusCodes.SUCCESS, null);
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;
    private static final String BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";

    private static boolean peerConnected = true;
    private static Context app;
    private static final Map<String, DataItem> items = new LinkedHashMap<>();
    private static final Map<String, DataEvent> unsynced = new LinkedHashMap<>();
    private static final List<MessageApi.MessageListener> messageListeners = new ArrayList<>();

    private DataLayer() {
    }

    /** Serves the client's application; another application is another process: empty store. */
    private static void join(GoogleApiClient client) {
        Context context = client.getContext().getApplicationContext();
        if (context != app) {
            app = context;
            items.clear();
            unsynced.clear();
            messageListeners.clear();
        }
    }

    static synchronized void setPeerConnected(boolean connected) {
        if (connected == peerConnected) {
            return;
        }
        peerConnected = connected;
        if (app == null) {
            return;
        }
        toServices(service -> {
            if (connected) {
                service.onPeerConnected(PEER);
            } else {
                service.onPeerDisconnected(PEER);
            }
        });
        if (connected && !unsynced.isEmpty()) {
            List<DataEvent> events = new ArrayList<>(unsynced.values());
            unsynced.clear();
            toServices(service -> service.onDataChanged(new DataEventBuffer(events)));
        }
    }

    static synchronized List<Node> connectedNodes(GoogleApiClient client) {
        join(client);
        List<Node> nodes = new ArrayList<>();
        if (peerConnected) {
            nodes.add(PEER);
        }
        return nodes;
    }

    static synchronized void put(GoogleApiClient client, PutDataRequest request) {
        join(client);
        Uri uri = new Uri.Builder().scheme("wear").authority(PEER.getId()).path(request.path)
                .build();
        DataItem item = new DataItem(uri, request.data);
        DataItem old = items.put(request.path, item);
        // As on a device, only a change is reported: putting the same content again is silent.
        if (old == null || !Arrays.equals(old.data, item.data)) {
            changed(new DataEvent(DataEvent.TYPE_CHANGED, item));
        }
    }

    static synchronized void delete(GoogleApiClient client, Uri uri) {
        join(client);
        DataItem old = items.remove(uri.getPath());
        if (old != null) {
            changed(new DataEvent(DataEvent.TYPE_DELETED, old));
        }
    }

    static synchronized List<DataItem> items(GoogleApiClient client) {
        join(client);
        return new ArrayList<>(items.values());
    }

    static synchronized void addListener(GoogleApiClient client,
            MessageApi.MessageListener listener) {
        join(client);
        messageListeners.add(listener);
    }

    static synchronized Status send(GoogleApiClient client, String nodeId, String path,
            byte[] data) {
        join(client);
        if (!peerConnected || !PEER.getId().equals(nodeId)) {
            return new Status(TARGET_NODE_NOT_CONNECTED, "node not connected: " + nodeId);
        }
        MessageEvent event = new MessageEvent(path, data == null ? null : data.clone());
        List<MessageApi.MessageListener> listeners = new ArrayList<>(messageListeners);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (MessageApi.MessageListener listener : listeners) {
                listener.onMessageReceived(event);
            }
        });
        toServices(service -> service.onMessageReceived(event));
        return SUCCESS;
    }

    private static void changed(DataEvent event) {
        if (!peerConnected) {
            unsynced.put(event.getDataItem().getUri().getPath(), event);
            return;
        }
        List<DataEvent> events = Collections.singletonList(event);
        toServices(service -> service.onDataChanged(new DataEventBuffer(events)));
    }

    /**
     * On the main looper, runs each listener service that the manifest declares through its
     * lifecycle (created, attached to the application, onCreate, the call, onDestroy), as the
     * system does when it binds one to hand over an event.
     */
    private static void toServices(Consumer<WearableListenerService> call) {
        Context context = app;
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(BIND_LISTENER).setPackage(context.getPackageName());
            for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
                String className = info.serviceInfo.name;
                WearableListenerService service;
                try {
                    service = (WearableListenerService) context.getClassLoader()
                            .loadClass(className).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create " + className, e);
                }
                // Service.attach is the framework's hidden hook (public in the android-all jar):
                // it sets the base context and the application that getApplication() returns.
                service.attach(context, null, className, null, (Application) context, null);
                service.onCreate();
                call.accept(service);
                service.onDestroy();
            }
        });
    }
}
