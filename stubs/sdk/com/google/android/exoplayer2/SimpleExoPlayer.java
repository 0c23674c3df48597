// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry serves in the
// version whose ExoPlayerFactory/SimpleExoPlayerView API the app calls.
// The player: it decodes nothing; it keeps its source, volume and play-when-ready flag and tells
// its listeners the states it goes through (buffering, then ready) when it is prepared.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;

    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private MediaSource source;
    private boolean playWhenReady;
    private float volume = 1f;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Both states are reported at once on the calling thread, and the reset flags go unused;
     * ExoPlayer loads the source on its playback thread and reports states later.
     */
    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        this.source = source;
        for (EventListener listener : new ArrayList<EventListener>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, STATE_BUFFERING);
            listener.onPlayerStateChanged(playWhenReady, STATE_READY);
        }
    }

    public void release() {
        listeners.clear();
        source = null;
        playWhenReady = false;
    }
}
