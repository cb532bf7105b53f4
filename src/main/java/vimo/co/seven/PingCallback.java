package vimo.co.seven;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

/**
 * Logs whether the watch's /pongback answer to the phone's /pingwatch was sent.
 */
public class PingCallback implements ResultCallback<MessageApi.SendMessageResult> {

    public PingCallback(Context context) {
    }

    @Override
    public void onResult(MessageApi.SendMessageResult result) {
        if (!result.getStatus().isSuccess()) {
            Log.e("PingCallback", "pongback not sent: " + result.getStatus());
        }
    }
}
