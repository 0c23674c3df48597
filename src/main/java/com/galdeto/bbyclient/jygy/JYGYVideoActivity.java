/*
 * Plays the video whose URL comes in the "url" extra, the extra that JYGYReplayActivity's header
 * thumbnail sends. The trimmed URL is first rewritten by Tool.changeFastUrl, and only a result
 * ending in "mp4" is played. Otherwise a toast reports the video missing and the activity closes.
 * Playback starts once the player is prepared, and the activity closes itself when the video
 * finishes.
 */
package com.galdeto.bbyclient.jygy;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;

public class JYGYVideoActivity extends BaseActivity {
    private VideoView mVideoView;
    private String mVideoPath;
    private View mBufferingIndicator;
    private String path = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mBufferingIndicator = findViewById(R.id.buffering_indicator);
        path= getIntent().getExtras().getString("url").trim();
        // The check below runs on the rewritten URL, so the result of changeFastUrl is what must
        // end in "mp4".
        path= Tool.changeFastUrl(path);

        if (path.endsWith("mp4")) {
            mVideoPath = path;
        } else {
            Toast.popupToast(getApplicationContext(), "该视频不存在或已删除");
            finish();
            return;
        }
        Uri uri = Uri.parse(mVideoPath);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mBufferingIndicator.setVisibility(View.GONE);
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Toast.popupToast(getApplicationContext(), "播放完成");
                // Unlike JYGYVideIOSActivity, reaching the end of playback also closes this
                // screen.
                finish();
            }
        });
        mVideoView.setVideoURI(uri);
    }


}
