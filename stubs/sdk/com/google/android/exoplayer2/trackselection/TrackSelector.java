// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry serves in the
// version whose ExoPlayerFactory/SimpleExoPlayerView API the app calls.
// What a player picks its tracks with.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
