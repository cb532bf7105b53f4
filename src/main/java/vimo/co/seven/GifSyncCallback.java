package vimo.co.seven;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

/**
 * Logs whether the data item the phone put for the watch was deleted once handled, so that the
 * same command put again reaches the watch as a new change.
 */
public class GifSyncCallback implements ResultCallback<DataApi.DeleteDataItemsResult> {

    private final Uri uri;

    public GifSyncCallback(Context context, Uri uri) {
        this.uri = uri;
    }

    @Override
    public void onResult(DataApi.DeleteDataItemsResult result) {
        if (result.getStatus().isSuccess()) {
            Log.d("GifSyncCallback", "deleted data item " + uri);
        } else {
            Log.e("GifSyncCallback", "data item not deleted: " + uri + " " + result.getStatus());
        }
    }
}
