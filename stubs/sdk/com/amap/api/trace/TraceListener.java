// Stand-in for the AMap trace SDK (com.amap.api.trace), which no registry serves.
// Receives the answer to LBSTraceClient.queryProcessedTrace.
package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface TraceListener {
    void onRequestFailed(int lineID, String errorInfo);

    void onTraceProcessing(int lineID, int index, List<LatLng> segments);

    void onFinished(int lineID, List<LatLng> linePoints, int distance, int waitingTime);
}
