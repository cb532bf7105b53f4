// Stand-in for Play services' Asset: a blob sent with a data item. It carries its bytes, which
// DataApi.getFdForAsset streams back.
package com.google.android.gms.wearable;

import java.io.Serializable;

public final class Asset implements Serializable {

    private static final long serialVersionUID = 1L;

    final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data.clone());
    }
}
