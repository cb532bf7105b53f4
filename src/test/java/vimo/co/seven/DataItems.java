package vimo.co.seven;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.io.ObjectInputStream;

/** Reads what was put on the data layer. */
public final class DataItems {

    /** The data map of the last item whose path starts with prefix, or null. */
    public static DataMap find(String prefix) {
        DataMap found = null;
        for (DataItem item : Wearable.DataApi.getDataItems(MyApplication.mGoogleApiClient).await()) {
            if (item.getUri().getPath().startsWith(prefix)) {
                found = DataMapItem.fromDataItem(item).getDataMap();
            }
        }
        return found;
    }

    /** The object serialized in an asset of the map. */
    static Object asset(DataMap map, String key) throws Exception {
        return new ObjectInputStream(Wearable.DataApi.getFdForAsset(MyApplication.mGoogleApiClient,
                map.getAsset(key)).await().getInputStream()).readObject();
    }
}
