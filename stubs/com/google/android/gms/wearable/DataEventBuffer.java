// Stand-in for Play services' DataEventBuffer: the data events handed to one listener service.
package com.google.android.gms.wearable;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class DataEventBuffer extends AbstractDataBuffer<DataEvent> {

    DataEventBuffer(List<DataEvent> events) {
        super(events);
    }
}
