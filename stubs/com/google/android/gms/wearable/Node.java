// Stand-in for Play services' Node: a device of the data layer; here only the other side exists.
package com.google.android.gms.wearable;

public final class Node {

    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
