/*
 * Plays the video whose address comes in the "url" intent extra, in a window with no title bar.
 * The buffering indicator stays visible until the prepared callback hides it and starts playback.
 * When playback ends, a "播放完成" toast appears and the activity closes. Both listeners are attached
 * before setVideoURI so they are in place when loading begins.
 */
package com.galdeto.bbyclient.monitor;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.VideoView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Toast;

public class ZYJKVideoActivity extends Activity {

	private VideoView mVideoView;

	private String mVideoPath;
	private String path = "";

	private View mBufferingIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_videoview);

		mVideoView = (VideoView) findViewById(R.id.video_view);
		mBufferingIndicator = findViewById(R.id.buffering_indicator);
		Bundle bundle = getIntent().getExtras();
		path = bundle.getString("url");// 视频路径
		// Leading and trailing whitespace is removed before the string is parsed as a Uri.
		path = path.trim();
		mVideoPath = path;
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
				finish();
			}
		});
		// Setting the URI starts the asynchronous load that leads to onPrepared.
		mVideoView.setVideoURI(uri);

	}
}
