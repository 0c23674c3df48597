/*
 * Plays the video path from the "url" intent extra in an IjkVideoView, showing the buffering
 * indicator between the player's buffering-start and buffering-end info events. Native libraries
 * load once and profiling starts in onCreate, then profiling ends in onStop. On stop the view
 * keeps playing in the background only when it allows background play and the user did not leave
 * with back; otherwise playback is stopped and released.
 */
package com.galdeto.bbyclient.monitor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.widget.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayerActivity extends BaseActivity {

    private String url;
    private IjkVideoView mVideoView;
    private View mBufferingIndicator;
    private boolean isLive = true;
    private boolean mBackPressed = false;
    private String mVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);

        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mBufferingIndicator = findViewById(R.id.buffering_indicator);

        String s = getIntent().getStringExtra("url");
        // An empty or missing extra leaves mVideoPath null; the toast appears but playback is
        // still attempted with that path.
        if (!TextUtils.isEmpty(s)) {
            mVideoPath = s;
        }
        if (TextUtils.isEmpty(mVideoPath)) {
            Toast.makeText(getApplicationContext(),"视频地址不正确",Toast.LENGTH_SHORT).show();
        }

        System.out.println("path:" + s);

        // Load the library

        IjkMediaPlayer.loadLibrariesOnce(null);
        // Paired with native_profileEnd in onStop.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mVideoView.setVideoPath(mVideoPath);
        mVideoView.requestFocus();
        mVideoView.start();
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        System.out.println("Start Buffering");
                        mBufferingIndicator.setVisibility(View.VISIBLE);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        System.out.println("Buffering complete");
                        mBufferingIndicator.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set before super so onStop, which follows the finish, releases the player instead of
        // moving it to the background.
        mBackPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A home press with background play enabled keeps playing; a back press always stops,
        // releases and ends background play.
        if (!mBackPressed && mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.enterBackground();
        } else {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }

        IjkMediaPlayer.native_profileEnd();
        isLive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLive = false;
    }
}
