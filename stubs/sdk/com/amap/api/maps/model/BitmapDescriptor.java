// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model), which no registry serves.
// A marker icon: the drawable resource it comes from (the map draws nothing, so it is not decoded).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
