// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry serves in the
// version whose ExoPlayerFactory/SimpleExoPlayerView API the app calls.
// The bandwidth meter.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
