// Stand-in for Play services' DataApi: data items kept by path in the one-process data layer
// (see DataLayer); a put or delete that changes the store reaches the listener services on the
// main looper.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class DataApi {

    public static final class DataItemResult implements Result {

        DataItemResult() {
        }

        @Override
        public Status getStatus() {
            // Every put reports success here, while Play services can return a failed status.
            return DataLayer.SUCCESS;
        }
    }

    public static final class DeleteDataItemsResult implements Result {

        DeleteDataItemsResult() {
        }

        @Override
        public Status getStatus() {
            return DataLayer.SUCCESS;
        }
    }

    public static final class GetFdForAssetResult implements Result {

        private final byte[] data;

        GetFdForAssetResult(byte[] data) {
            this.data = data;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }

        @Override
        public Status getStatus() {
            return DataLayer.SUCCESS;
        }
    }

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client,
            PutDataRequest request) {
        DataLayer.put(client, request);
        return new PendingResult<>(new DataItemResult());
    }

    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        // Only the uri's path picks the item here, while Play services also matches the node named
        // in the uri's authority.
        DataLayer.delete(client, uri);
        return new PendingResult<>(new DeleteDataItemsResult());
    }

    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        return new PendingResult<>(new DataItemBuffer(DataLayer.items(client)));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<>(new GetFdForAssetResult(asset.data));
    }
}
