/*
 * Checks the result of a Wearable message send; on failure it logs the status and shows a short
 * "Phone not connected" toast, and on success it does nothing.
 */
package vimo.co.seven.tutorial;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

/**
 * Tells the user when a message did not reach the phone.
 */
public class SendResultCallback implements ResultCallback<MessageApi.SendMessageResult> {

    private final Context context;

    public SendResultCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResult(MessageApi.SendMessageResult result) {
        if (!result.getStatus().isSuccess()) {
            Log.e("SendResultCallback", "message not sent: " + result.getStatus());
            // Every failed status gets the same toast, whatever its cause.
            Toast.makeText(context, "Phone not connected", Toast.LENGTH_SHORT).show();
        }
    }
}
