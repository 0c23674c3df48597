// Stand-in for the AMap 3D map SDK (com.amap.api.maps), which no registry serves.
// A camera move: the position the camera ends at, worked out from the current one.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    CameraUpdate(CameraPosition position) {
        this.position = position;
        this.target = null;
        this.zoom = 0;
    }

    CameraUpdate(LatLng target, float zoom) {
        this.position = null;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        // Keeps the current tilt and bearing, as a move to a point and zoom does.
        float tilt = current != null ? current.tilt : 0;
        float bearing = current != null ? current.bearing : 0;
        return new CameraPosition(target, zoom, tilt, bearing);
    }
}
