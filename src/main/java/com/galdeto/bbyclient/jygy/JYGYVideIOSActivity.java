/*
 * Plays an .mp4 video from the "url" extra in a VideoView with no title bar. onCreate checks the
 * trimmed URL and registers the listeners before setting the URI. Once prepared, the buffering
 * indicator is hidden and playback starts, and the end of playback shows a toast while the screen
 * stays open.
 */
package com.galdeto.bbyclient.jygy;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.VideoView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Toast;

public class JYGYVideIOSActivity extends Activity {
    private VideoView mVideoView;
    private String mVideoPath;
    private View mBufferingIndicator;
    private String path = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_videoview);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mBufferingIndicator = findViewById(R.id.buffering_indicator);
        // The extras and the "url" value must be present. The value is trimmed before the check.
        path= getIntent().getExtras().getString("url").trim();

        // Only URLs ending in "mp4" play. Any other shows a "video missing or deleted" toast and
        // closes, and the return skips the player setup.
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
            }
        });
        // Both listeners are registered before the URI is set, so the prepared callback is in
        // place when loading begins.
        mVideoView.setVideoURI(uri);
    }


}
