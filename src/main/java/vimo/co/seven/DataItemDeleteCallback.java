package vimo.co.seven;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

/**
 * Logs, under the subclass's name, whether the data item the phone put for the watch was deleted
 * once handled, so that the same command put again reaches the watch as a new change.
 */
class DataItemDeleteCallback implements ResultCallback<DataApi.DeleteDataItemsResult> {

    private final Uri uri;

    DataItemDeleteCallback(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void onResult(DataApi.DeleteDataItemsResult result) {
        String tag = getClass().getSimpleName();
        if (result.getStatus().isSuccess()) {
            Log.d(tag, "deleted data item " + uri);
        } else {
            Log.e(tag, "data item not deleted: " + uri + " " + result.getStatus());
        }
    }
}
