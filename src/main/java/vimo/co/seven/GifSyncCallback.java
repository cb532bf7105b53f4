package vimo.co.seven;

import android.content.Context;
import android.net.Uri;

/** Logs the deletion of a handled data item (see DataItemDeleteCallback). */
public class GifSyncCallback extends DataItemDeleteCallback {

    public GifSyncCallback(Context context, Uri uri) {
        super(uri);
    }
}
