// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry serves in the
// version whose ExoPlayerFactory/SimpleExoPlayerView API the app calls.
// A listener parameter type only.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
