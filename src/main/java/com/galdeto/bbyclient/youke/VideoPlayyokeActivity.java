/*
 * Plays the video whose address arrives as the intent's "url" extra in an IjkVideoView, showing a
 * buffering indicator while the player reports buffering. onCreate loads the native player and
 * starts playback. onStop either moves playback to the background or stops and releases it,
 * depending on whether the user left with back. Native profiling begun in onCreate is ended in
 * onStop.
 */
package com.galdeto.bbyclient.youke;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.widget.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayyokeActivity extends BaseActivity {
    /**
     * Stays null unless the intent carries a non-empty "url" extra.
     */
    private String mVideoPath;

    private IjkVideoView mVideoView;
    private View mBufferingIndicator;
    private boolean isLive = true;
    private String url;
    private boolean mBackPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mBufferingIndicator = findViewById(R.id.buffering_indicator);


        String path = getIntent().getStringExtra("url");
        // A missing or empty extra leaves mVideoPath null, so the toast below shows, yet
        // setVideoPath and start still run with that value.
        if (!TextUtils.isEmpty(path)) {
            mVideoPath = path;
        }
        if (TextUtils.isEmpty(mVideoPath)) {
            Toast.makeText(getApplicationContext(), "视频地址不正确", Toast.LENGTH_SHORT).show();
        }
        System.out.println("path:"+path);
        // Loads the native player before the view is given a path. The profiling begun here is
        // closed by native_profileEnd in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mVideoView.setVideoPath(mVideoPath);
        mVideoView.requestFocus();
        mVideoView.start();
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    // Only the buffering start and end codes toggle the indicator; every other
                    // info code falls to default.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        System.out.println("Start Buffering");
                        mBufferingIndicator.setVisibility(View.VISIBLE);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        System.out.println("Buffering complete");
                        mBufferingIndicator.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                // Returning false reports the event as not handled by this listener.
                return false;
            }
        });
    }

    public void onBackPressed() {
        // Set before the superclass call so that onStop, which follows finishing, tears playback
        // down instead of backgrounding it.
        mBackPressed = true;
        super.onBackPressed();
    }

    protected void onStop() {
        super.onStop();
        // Keep playing in the background unless the user left via back
        if (!mBackPressed && this.mVideoView.isBackgroundPlayEnabled()) {
            this.mVideoView.enterBackground();
        } else {
            // Reached on back, or when background play is disabled: playback is stopped, the
            // player released and background play ended.
            this.mVideoView.stopPlayback();
            this.mVideoView.release(true);
            this.mVideoView.stopBackgroundPlay();
        }
        // Runs on every stop, in both branches.
        IjkMediaPlayer.native_profileEnd();
        isLive = false;
    }

    protected void onDestroy() {
        super.onDestroy();
        isLive = false;
    }

}
