// Stand-in for the AMap 3D map SDK (com.amap.api.maps), which no registry serves.
// The map keeps the markers, lines and camera position it is given and draws nothing. A marker's
// info window is built through the app's adapter when the marker asks to show it.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private CameraPosition cameraPosition;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;

    AMap() {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindow = null;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns nothing here, unlike AMap, whose addPolyline returns the Polyline it drew.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /** Called by Marker.showInfoWindow: the window comes from the adapter, the full one first. */
    public void showInfoWindow(Marker marker) {
        if (infoWindowAdapter == null) {
            return;
        }
        View view = infoWindowAdapter.getInfoWindow(marker);
        infoWindow = view != null ? view : infoWindowAdapter.getInfoContents(marker);
    }

    /** Called by Marker.destroy. */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }
}
