/*
 * Plays one video path through an IjkMediaPlayer that draws into a child SurfaceView. setVideoPath
 * opens a fresh player that prepares asynchronously; start() always records PLAYING as the target,
 * so the prepared listener carries out a start that was asked for too early. openVideo and the
 * surface callback meet through mSurfaceHolder: whichever runs second attaches the display, so the
 * surface and the path may arrive in either order. Any error, including a path that cannot be set,
 * sets both states to ERROR and shows a toast.
 */
package com.galdeto.bbyclient.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view on an IjkMediaPlayer: a SurfaceView for the picture, and the player opened as soon
 * as a path is set. start() before the player is prepared is remembered and done once prepared.
 */
public class IjkVideoView extends FrameLayout {

    // all possible internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;

    private String mVideoPath;

    // mCurrentState is the player's state; mTargetState is what the caller asked for.
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;

    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Null before the first openVideo and after release or stopPlayback; each method checks it
     * before use.
     */
    private IMediaPlayer mMediaPlayer = null;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    /**
     * The callback is registered before the SurfaceView is added, so the surface's creation
     * reaches mSHCallback.
     */
    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(mSHCallback);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Sets video path.
     *
     * @param path the path of the video.
     */
    public void setVideoPath(String path) {
        mVideoPath = path;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (mVideoPath == null) {
            // not ready for playback just yet, will try again later
            return;
        }
        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        release(false);
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        try {
            mMediaPlayer.setDataSource(mVideoPath);
        } catch (IOException e) {
            // A path the player rejects is handled like a playback error: both states become ERROR
            // and a toast shows, while the unprepared player stays in mMediaPlayer.
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        // Without a surface yet, surfaceCreated attaches it later.
        if (mSurfaceHolder != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
        mMediaPlayer.prepareAsync();
        mCurrentState = STATE_PREPARING;
    }

    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            // Example: start() during PREPARING only set mTargetState to PLAYING; this call to
            // start() now begins playback.
            mCurrentState = STATE_PREPARED;
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Setting the target to ERROR as well drops any pending start() request.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            Toast.makeText(getContext(), "视频无法播放", Toast.LENGTH_SHORT).show();
            return true;
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mp, what, extra);
            }
            return true;
        }
    };

    /**
     * Register a callback to be invoked when an informational event
     * occurs during playback or setup.
     *
     * @param l The callback that will be run
     */
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // after we return from this we can't use the surface any more
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                // Detached so the player stops drawing into a surface that is being destroyed; the
                // playback state is left as is.
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    /*
     * release the media player in any state
     */
    public void release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            // Passing true also forgets a pending start(); openVideo passes false to keep it.
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    public void start() {
        // Passes only in PREPARED or PLAYING with a player present; in IDLE, PREPARING or ERROR
        // the call only records the target.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        // Recorded even after an error, so the next successful prepare starts playback.
        mTargetState = STATE_PLAYING;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // Unlike release(false), this also clears the target, dropping a pending start().
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    private boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    /**
     * Background play is not switched on in this app, so leaving the screen always stops playback.
     */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /**
     * Keeps the player playing without a picture once the surface goes away.
     */
    public void enterBackground() {
        // The player keeps running without a display; surfaceCreated gives it one again if the
        // surface returns.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * Ends playback that was kept going by enterBackground().
     */
    public void stopBackgroundPlay() {
        stopPlayback();
    }
}
