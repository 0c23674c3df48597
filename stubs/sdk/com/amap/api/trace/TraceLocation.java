// Stand-in for the AMap trace SDK (com.amap.api.trace), which no registry serves.
// One recorded point of a track: latitude, longitude and time (seconds, as the app sets it).
package com.amap.api.trace;

public class TraceLocation {
    private double latitude;
    private double longitude;
    long time;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
