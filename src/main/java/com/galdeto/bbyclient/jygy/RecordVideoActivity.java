/*
 * Records one rear-camera video of up to RECORD_TIME seconds and returns its path together with a
 * saved first-frame image. onCreate opens the back camera, configures it, places the preview and
 * sets the preview height. The start button toggles startRecord and stopRecord. startRecord
 * unlocks the camera into a MediaRecorder and starts a once-per-second countdown on the handler.
 * stopRecord ends recording, takes the camera back and asks whether to save; only a save sets
 * RESULT_OK with extras "path" and "imagePath". onPause releases the recorder and camera and
 * finishes the activity, so a recording never survives leaving the screen.
 */
package com.galdeto.bbyclient.jygy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.PhotoRorate;
import com.galdeto.bbyclient.videorecoder.Util;
import com.galdeto.bbyclient.view.AlertDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Description:录制视频
 */
public class RecordVideoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Opened in onCreate and held until releaseCamera; while recording, it is unlocked and driven
	 * by mMediaRecorder.
	 */
	private Camera mCamera;
	private CameraPreview mPreview;
	private MediaRecorder mMediaRecorder;
	private Camera.Size mVideoSize;

	private boolean isRecording = false;

	private TextView tv_time;
	/**
	 * The countdown label and MediaRecorder.setMaxDuration both derive from this value, so
	 * changing it changes both.
	 */
	private long RECORD_TIME = 30;//,最大录制时长，现在的是以秒为单位，可以根据需要修改单位
	
	private static final float RATIO = 4 / 3f;//预览视频的比例（高,宽）,可能相机不支持此种搭配
	private static final int OUTPUT_HEIGHT = 240;//视频分辨率和预览分辨率
	private static final int OUTPUT_WIDTH = 320;
	private String strVideoPath;  //最终输出视频的路径

	/**
	 * time counts countdown ticks since the recording started; the label shows RECORD_TIME minus
	 * time.
	 */
	private long time, dur_time;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_video);
		// 检查是否有相机(硬件)
		if (CameraHelper.checkCameraHardware(this)) {
			// 访问后置的相机
			int camearaID = CameraHelper.getDefaultCameraID();
			// A front-only device takes the same delayed-exit path as a device with no camera.
			if (CameraHelper.isCameraFacingBack(camearaID)) {
				mCamera = CameraHelper.getCameraInstance(camearaID);
				if (mCamera == null) {
					Toast.makeText(this, "打开相机失败！", 0).show();
					finish();
					return;
				} else {
					// One output path per activity instance, so every recording made here writes
					// to the same file.
					strVideoPath = Util.createFinalPath(this);
					setupCamera(camearaID);
					mPreview = new CameraPreview(this, mCamera);
					
					tv_time=(TextView)findViewById(R.id.tv_time);
					tv_time.setText(RECORD_TIME+"s");
					final FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
					preview.addView(mPreview);
					final ViewTreeObserver observer = preview.getViewTreeObserver();
					observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The listener removes itself so the height is set only once, after
							// the first layout gives the frame a width; a 1080 px wide frame gets
							// 1080 / (4/3) = 810 px.
							preview.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							ViewGroup.LayoutParams para = preview.getLayoutParams();
							para.height = (int) (preview.getWidth() / RATIO);//对预览视频的比例，适合大多数相机
							preview.setLayoutParams(para);
						}
					});
				}
			} else {
				Toast.makeText(this, "找不到后置相机，3秒后退出！", 0).show();
				new Handler().postDelayed(new FinishRunnable(this), 3000);
				return;
			}
		} else {
			Toast.makeText(this, "找不到相机，3秒后退出！", 0).show();
			new Handler().postDelayed(new FinishRunnable(this), 3000);
			return;
		}
		
	}
	
	/**
	 * Holds the activity only weakly, so the 3-second delayed post does not keep a closed activity
	 * alive; if it was already collected, run does nothing.
	 */
	private static class FinishRunnable implements Runnable {
		// static,或者讲runnable添加到不随activity变
		// 化的全局变量中
		private final WeakReference<Activity> mActivityWeakReference;

		public FinishRunnable(Activity activity) {
			mActivityWeakReference = new WeakReference<Activity>(activity);
		}

		public void run() {
			// 在run里面得到实际的对象，如果非null则处理
			Activity activity = mActivityWeakReference.get();
			if (activity != null) {
				activity.finish();
			}
		}
	}
	
	/**
	 * The start button listener is attached only here, so the button works only once a back camera
	 * was opened.
	 */
	private void setupCamera(int cameraId) {
		CameraHelper.setCameraDisplayOrientation(this, cameraId, mCamera);
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setRecordingHint(true);
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		parameters.setFocusAreas(null); // may not supported
		parameters.setMeteringAreas(null); // may not supported
		mVideoSize = CameraHelper.getCameraPreviewSizeForVideo(cameraId,
				mCamera);
		parameters.setPreviewSize(mVideoSize.width, mVideoSize.height);
		mCamera.setParameters(parameters);

		findViewById(R.id.button_start).setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 释放摄像头和MediaRecorder
		stopRecord();
		releaseMediaRecorder();
		releaseCamera();
		finish();
	}
	
	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	/**
	 * 开始录像
	 */
	private void startRecord() {
		if (isRecording) {
			Toast.makeText(this, "正在录制中…", 0).show();
			return;
		}
		if (prepareVideoRecorder()) {
			mMediaRecorder.start();
			isRecording = true;
			// sendEmptyMessageAtTime takes an uptime; 100 ms is already past, so the first tick is
			// handled at once.
			handler.sendEmptyMessageAtTime(1, 100);
		} else {
			// 释放内存
			releaseMediaRecorder();
		}
		
	}
	
	/**
	 * 释放内存
	 */
	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset(); // 清除录制配置
			mMediaRecorder.release(); // 释放内存
			mMediaRecorder = null;
			// Takes the camera back from the recorder after prepareVideoRecorder unlocked it.
			mCamera.lock(); // 锁住摄像头
		}
	}
	
	/**
	 * 配置录制
	 * 
	 * @return
	 */
	private boolean prepareVideoRecorder() {
		// MediaRecorder accepts its settings only in this order: camera, sources, profile, output
		// file, preview and limit, then prepare.
		mMediaRecorder = new MediaRecorder();

		// 解锁相机并且配置到MediaRecorder
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);

		// Step 2: Set sources,设置麦克风和相机
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// Step 3: 设置录制配置文件
		mMediaRecorder.setProfile(CamcorderProfile
				.get(CamcorderProfile.QUALITY_720P));

		// Step 4: 设置输出文件的路径
		mMediaRecorder.setOutputFile(strVideoPath);

		// Step 5: Set the preview output
		mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

		// The cast applies to RECORD_TIME before multiplying, giving 30 * 1000 = 30000 ms.
		mMediaRecorder.setMaxDuration((int) RECORD_TIME*1000);

		// Step 6: Prepare configured MediaRecorder
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			Log.d("===", "IllegalStateException preparing MediaRecorder: "
					+ e.getMessage());
			// After a failed prepare the field is null, so startRecord's own release call does
			// nothing more.
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			Log.d("===",
					"IOException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			return false;
		}
		return true;
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isRecording) {
					// With RECORD_TIME 30, the first tick shows 29s; the thirtieth tick reaches 30
					// and calls stopRecord.
					time = time + 1;
					if (time == RECORD_TIME) {
						stopRecord();
					}

					tv_time.setText((RECORD_TIME-time) + "s");
					handler.sendEmptyMessageDelayed(1, 1000);
				}

				break;
			}
			return true;
		}
	});
	
	private void stopRecord() {
		if (isRecording) {
			// 停止录像并释放资源
			boolean stopped = true;
			// MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
			// example right after start.
			try {
				mMediaRecorder.stop(); // stop the recording
			} catch (Exception e) {
				stopped = false;
			}

			releaseMediaRecorder(); // release the MediaRecorder object
			mCamera.lock();

			isRecording = false;
			handler.sendEmptyMessageAtTime(1, 100);
			// A failed stop resets the countdown and skips the save dialog.
			if (!stopped) {
				time = 0;
				tv_time.setText(RECORD_TIME + "s");
				return;
			}
		}else{
			return ;
		}
		new AlertDialog(this).builder()
		.setTitle("温馨提示")
		.setMsg("是否保存")
		.setPositiveButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getFrameAtTime with no argument extracts a frame from the saved file; that
				// bitmap becomes the preview image.
				MediaMetadataRetriever media=new MediaMetadataRetriever();
				media.setDataSource(strVideoPath);
				Bitmap bmp=media.getFrameAtTime();
				String path_png=PhotoRorate.saveBitmap(bmp,"bby"+System.currentTimeMillis());
				Intent i=new Intent();
				i.putExtra("path", strVideoPath);
				i.putExtra("imagePath", path_png);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_start:
			// The icon is swapped here; a stop triggered by the countdown reaching zero does not
			// change it.
			if (!isRecording) {
				startRecord();
				((ImageView) v).setBackgroundResource(R.drawable.ting);
			} else {
				stopRecord();
				((ImageView) v).setBackgroundResource(R.drawable.pai);
			}
			break;
		}
	}
	
}
