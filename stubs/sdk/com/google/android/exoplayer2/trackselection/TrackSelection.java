// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry serves in the
// version whose ExoPlayerFactory/SimpleExoPlayerView API the app calls.
// Picks tracks; the factory is handed to a track selector.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
