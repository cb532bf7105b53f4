package vimo.co.seven;

import android.content.Context;
import android.net.Uri;

/** Logs the deletion of a handled data item (see DataItemDeleteCallback). */
public class WeightSyncCallback extends DataItemDeleteCallback {

    public WeightSyncCallback(Context context, Uri uri) {
        super(uri);
    }
}
