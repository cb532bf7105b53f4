// Stand-in for Play services' MessageApi: a message to the other side reaches the listener
// services and the added listeners on the main looper (see DataLayer); it fails when the node is
// not the connected peer.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class MessageApi {

    public interface MessageListener {

        void onMessageReceived(MessageEvent messageEvent);
    }

    public static final class SendMessageResult implements Result {

        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
            String path, byte[] data) {
        Status status = DataLayer.send(client, nodeId, path, data);
        return new PendingResult<>(new SendMessageResult(status));
    }

    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        DataLayer.addListener(client, listener);
        return new PendingResult<>(DataLayer.SUCCESS);
    }
}
