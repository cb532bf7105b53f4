/*
 * Reports the outcome of a data item put to the log: success at debug level, failure at error
 * level with the status.
 */
package vimo.co.seven;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

/**
 * Logs whether a data item the watch put for the phone was stored.
 */
public class ShapeMonitor implements ResultCallback<DataApi.DataItemResult> {

    private final String tag;

    public ShapeMonitor(Context context) {
        // The log tag is the simple class name of the context passed in, for example WearActivity.
        tag = context.getClass().getSimpleName();
    }

    @Override
    public void onResult(DataApi.DataItemResult result) {
        if (result.getStatus().isSuccess()) {
            Log.d(tag, "data item stored");
        } else {
            Log.e(tag, "data item not stored: " + result.getStatus());
        }
    }
}
