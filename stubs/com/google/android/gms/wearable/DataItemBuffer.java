// Stand-in for Play services' DataItemBuffer: the data items stored when DataApi.getDataItems ran.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class DataItemBuffer extends AbstractDataBuffer<DataItem> implements Result {

    DataItemBuffer(List<DataItem> items) {
        super(items);
    }

    @Override
    public Status getStatus() {
        return DataLayer.SUCCESS;
    }
}
