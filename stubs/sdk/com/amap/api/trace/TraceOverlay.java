// Stand-in for the AMap trace SDK (com.amap.api.trace), which no registry serves.
// A corrected track on the map: it puts the points it is given on the map as a line, keeps its
// status (1 processing, 2 finished, 3 failed, 4 started), distance and waiting time, and can move
// the camera over the whole track.
package com.amap.api.trace;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TraceOverlay {
    private final AMap map;
    private final List<LatLng> points = new ArrayList<LatLng>();
    private int traceStatus = 4;
    private int distance;
    private int waitTime;

    public TraceOverlay(AMap map) {
        this.map = map;
    }

    public void add(List<LatLng> segments) {
        PolylineOptions line = new PolylineOptions();
        for (LatLng point : segments) {
            line.add(point);
        }
        points.addAll(segments);
        map.addPolyline(line);
    }

    public void setTraceStatus(int traceStatus) {
        this.traceStatus = traceStatus;
    }

    public int getTraceStatus() {
        return traceStatus;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    /** Centres the camera on the track, zoomed so that its larger side spans the view. */
    public void zoopToSpan() {
        if (points.isEmpty()) {
            return;
        }
        double south = 90, north = -90, west = 180, east = -180;
        for (LatLng point : points) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        double span = Math.max(north - south, east - west);
        // Each zoom level halves the degrees shown; level 3 shows about 45 of the 360 degrees.
        float zoom = span <= 0 ? 18 : (float) Math.max(3, Math.min(18, Math.log(360 / span) / Math.log(2)));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng((south + north) / 2, (west + east) / 2), zoom));
    }
}
