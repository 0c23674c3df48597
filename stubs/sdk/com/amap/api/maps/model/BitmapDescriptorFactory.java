// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model), which no registry serves.
// Makes marker icons from drawable resources.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
