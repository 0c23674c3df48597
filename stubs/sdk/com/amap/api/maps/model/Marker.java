// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model), which no registry serves.
// A marker kept by the map; it asks the map for its info window and leaves the map when destroyed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private final MarkerOptions options;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void destroy() {
        map.removeMarker(this);
    }
}
