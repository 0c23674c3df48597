/*
 * A SurfaceView that shows a camera's live preview. It registers for its own surface callbacks and
 * starts the preview once the surface exists. It restarts the preview whenever the surface
 * changes. The camera is passed in already opened and is never released here.
 */
package com.galdeto.bbyclient.jygy;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Description:相机预览画面
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Failing to attach the surface is ignored, which leaves the preview blank.
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (holder.getSurface() == null) {
			return;
		}
		// 尺寸变化后重新开始预览
		try {
			// stopPreview can throw when no preview is running yet; that is ignored so the restart
			// below still happens.
			mCamera.stopPreview();
		} catch (Exception e) {
		}
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 相机由RecordVideoActivity在onPause中释放
	}
}
