package vimo.co.seven;

import android.content.Context;
import android.net.Uri;

/** Logs the deletion of a handled data item (see DataItemDeleteCallback). */
public class FreestyleSyncCallback extends DataItemDeleteCallback {

    public FreestyleSyncCallback(Context context, Uri uri) {
        super(uri);
    }
}
