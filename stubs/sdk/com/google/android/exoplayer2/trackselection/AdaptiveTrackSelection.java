// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry serves in the
// version whose ExoPlayerFactory/SimpleExoPlayerView API the app calls.
// Track selection that adapts to the measured bandwidth.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {
        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
