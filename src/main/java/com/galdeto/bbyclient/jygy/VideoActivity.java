/*
 * Plays a video given by the "url" extra on a SurfaceView through a MediaPlayer, with a seek bar,
 * a time label and a tap-to-toggle play icon. setPlay wires the views, sets the data source and
 * registers listeners. prepareAsync waits until the surface exists. Once prepared, the player
 * waits for a tap before starting. A background thread posts message 2 every second to refresh
 * progress until flag becomes true on back, the back button or destroy. Message 1 hides the
 * play/pause icon.
 */
package com.galdeto.bbyclient.jygy;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Log;

import java.io.IOException;

/**
 * Description:视频播放
 */

public class VideoActivity extends BaseActivity {
	
	private TextView palyTime;
	private MediaPlayer player=new MediaPlayer();
	private SurfaceView surfaceView;
	
	private SeekBar seekBar;
	private ImageView palyOrPause;
	private String mVideoPath;
	private View vido_paly;

	private ProgressBar spinner;
	/**
	 * True only after setDataSource succeeded; surfaceCreated clears it so prepareAsync runs at
	 * most once.
	 */
	private boolean canPrepare;
	/**
	 * Stops the refresh thread and blocks progress reads; it is set before player.release in
	 * onDestroy, so queued refresh messages skip the released player.
	 */
	private boolean flag;
	private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				palyOrPause.setVisibility(View.GONE);
				break;
			// Progress and time are in milliseconds; the label shows whole seconds, e.g. 65400 and
			// 120000 ms give "65/120".
			case 2:
				if(!flag){
					seekBar.setProgress(player.getCurrentPosition());
					palyTime.setText(player.getCurrentPosition()/1000+"/"+player.getDuration()/1000);
				}
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		mVideoPath =getIntent().getStringExtra("url");
		setPlay();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag = true;
		player.release();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The local flag shadows the field; back sets the field to stop the refresh thread and
		// returns true to consume the key.
		boolean flag = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	  this.flag = true;
	    	  finish();
	    } 
	    else {
	        flag = super.onKeyDown(keyCode, event);
	    }
	    return flag;
	}

	private void setPlay() {
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag=true;
				finish();
			}
		});
		((TextView) findViewById(R.id.activity_title)).setText("播放");
		
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		
		flag=false;
		spinner = (ProgressBar) findViewById(R.id.loading);
		surfaceView = (SurfaceView) findViewById(R.id.video_view);
		vido_paly=(View) findViewById(R.id.video_paly);
		seekBar=(SeekBar) findViewById(R.id.seekBar);
		palyOrPause=(ImageView) findViewById(R.id.iv_playorpause);
		palyTime=(TextView) findViewById(R.id.tv_palytime);
		
		spinner.setVisibility(View.VISIBLE);
		// 每秒刷新一次播放进度，直到退出
		new Thread(){
			public void run() {
				super.run();
				while(!flag){
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(2);
					}
			};
		}.start();
		
		seekBar.setEnabled(true);
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				 // The seek bar max is the duration in ms, so progress maps directly to a seek
				 // position.
				 player.seekTo(seekBar.getProgress());
				palyTime.setText(seekBar.getProgress()/1000+"/"+player.getDuration()/1000);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				 
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		
		palyOrPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(player.isPlaying()){
					palyOrPause.setImageResource(android.R.drawable.ic_media_pause);
					player.pause();
				}else{
					palyOrPause.setImageResource(android.R.drawable.ic_media_play);
					player.start();
					// An uptime of 1000 ms is already past, so both messages are handled as soon
					// as the queue reaches them.
					handler.sendEmptyMessageAtTime(2,1000);
					seekBar.setProgress(player.getCurrentPosition());
					palyTime.setText(player.getCurrentPosition()/1000+"/"+player.getDuration()/1000);
					handler.sendEmptyMessageAtTime(1,1000);
				}
			}
		});
		
		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				palyOrPause.setVisibility(View.VISIBLE);
				if(player.isPlaying()){
					player.pause();
					palyOrPause.setImageResource(android.R.drawable.ic_media_pause);
				}else{
					player.start();
					handler.sendEmptyMessageAtTime(1,1000);
					handler.sendEmptyMessageDelayed(2,1000);
					seekBar.setProgress(player.getCurrentPosition());
					palyTime.setText(player.getCurrentPosition()/1000+"/"+player.getDuration()/1000);
					palyOrPause.setImageResource(android.R.drawable.ic_media_play);
				}
			}
		});
		
		// If setDataSource throws IOException, canPrepare stays false, nothing is prepared and the
		// spinner is hidden.
		try {
			Uri  video_url = Uri.parse(mVideoPath);
			player.reset();
			player.setDataSource(VideoActivity.this, video_url);
			canPrepare = true;
		} catch (IOException e) {
			e.printStackTrace();
			spinner.setVisibility(View.GONE);
		}
		
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				palyOrPause.setVisibility(View.VISIBLE);
				palyOrPause.setImageResource(android.R.drawable.ic_media_play);

				
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			    // Returning false makes MediaPlayer call the completion listener next, which shows
			    // the play icon again.
			    public boolean onError(MediaPlayer player, int arg1, int arg2) {
			        Log.v("Play Error:::", "onError called");
			        switch (arg1) {
			        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			            Log.v("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
			            break;
			        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			            Log.v("Play Error:::", "MEDIA_ERROR_UNKNOWN");
			            break;
			        default:
			            break;
			        }
			        return false;
			    }
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			        public boolean onInfo(MediaPlayer mp, int whatInfo, int extra) {
			            switch (whatInfo) {
			            default:
			                break;
			            }
			            return false;
			        }
		});
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			 	// Hides the spinner and shows the controls with the seek range set to the
			 	// duration; playback does not start until the user taps.
			 	public void onPrepared(MediaPlayer mp) {
			         spinner.setVisibility(View.GONE);
			           vido_paly.setVisibility(View.VISIBLE);
			           seekBar.setMax(player.getDuration());
			           palyTime.setText(player.getCurrentPosition()/1000+"/"+player.getDuration()/1000);
			           seekBar.setProgress(player.getCurrentPosition());
			           palyOrPause.setVisibility(View.VISIBLE);
			           palyOrPause.setImageResource(android.R.drawable.ic_media_play);
			        }
		});
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			        public void onSeekComplete(MediaPlayer mp) {
			        	
			        }
		});
		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			        public void onVideoSizeChanged(MediaPlayer mp, int arg1, int arg2) {
			        
			        }
		});
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder arg0) {
				// The display must be attached before preparing; preparing waits for this callback
				// because it needs the surface.
				player.setDisplay(arg0);
				if (canPrepare) {
					canPrepare = false;
					player.prepareAsync();
				}
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				
			}
		});
	}
}
