// Stand-in for the AMap trace SDK (com.amap.api.trace), which no registry serves.
// There is no correction service here: the client hands back the points it is given as the
// corrected track, with the distance along them (metres) and the time spent standing still
// (seconds), on the main thread as the service's answer would come.
package com.amap.api.trace;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LBSTraceClient {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LBSTraceClient(Context context) {
    }

    /**
     * coordType goes unused, and no point is corrected or dropped here; the AMap trace service
     * corrects the points and can answer onRequestFailed, which this stub never calls.
     */
    public void queryProcessedTrace(final int lineID, List<TraceLocation> locations, int coordType,
            final TraceListener listener) {
        // The answer is worked out now, because the caller may clear its list before it arrives.
        final List<LatLng> points = new ArrayList<LatLng>();
        float distance = 0;
        long waitingTime = 0;
        float[] result = new float[1];
        for (int i = 0; i < locations.size(); i++) {
            TraceLocation location = locations.get(i);
            points.add(new LatLng(location.getLatitude(), location.getLongitude()));
            if (i > 0) {
                TraceLocation last = locations.get(i - 1);
                Location.distanceBetween(last.getLatitude(), last.getLongitude(),
                        location.getLatitude(), location.getLongitude(), result);
                distance += result[0];
                if (result[0] == 0) {
                    waitingTime += location.time - last.time;
                }
            }
        }
        final int totalDistance = (int) distance;
        final int totalWaitingTime = (int) waitingTime;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTraceProcessing(lineID, 0, points);
                listener.onFinished(lineID, points, totalDistance, totalWaitingTime);
            }
        });
    }
}
